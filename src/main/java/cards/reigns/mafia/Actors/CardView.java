/*
 * Renders one game card at a fixed resting spot as a scene2d group. The card can show a background
 * chosen per card, a person's name and description, a question text, a drawn face, a vertical
 * column of status icons, and a separate death layout with a skull animation and a glowing shadow.
 * The constructor builds every child once and hides most of them. createViewCard and
 * createViewDeathCard then only toggle visibility, text and actions, so the child order set in the
 * constructor fixes what draws over what.
 */
package cards.reigns.mafia.Actors;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Utility.CardInfo;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.PersonInfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class CardView extends Group {
    /**
     * Added to the centred y in the constructor, so the card rests 80 units above the point (1920,
     * 1920) it is centred on.
     */
    public final float deltaY = 80.0f;
    private final Color colorShadowSuper = new Color(0.937f, 0.898f, 0.788f, 0.9f);
    private final Color colorShadowDeath = new Color(1, 0, 0, 0.5f);
    /**
     * Indices into iconsCardArray, which follow the order images are added in the constructor;
     * index 3 holds the IconAd image and has no constant here.
     */
    public static final int ICON_ROSE = 0, ICON_BLOOD = 1, ICON_MONEY = 2, ICON_CLOCK = 4;
    private final MainClass game;
    /**
     * Resting position captured right after the constructor places the card: x = 1920 - 640 =
     * 1280, y = 1920 - 867 + 80 = 1133.
     */
    private final Vector2 pos0;
    private final Image cardShadow, cardBg, cardBgWhite, cardDeath, personLine;
    private final Group headGroup, faceGroup, iconsGroup;
    private final Array<Image> iconsCardArray, deathScullsArray;
    private final Label labelDesc, labelPerson, labelQuestInCard, labelDeath;
    private PersonInfo personInfo;

    public CardView(final MainClass game) {
        this.game = game;
        setSize(1280, 1734);
        setPosition(1920 - getWidth() / 2, 1920 - getHeight() / 2 + deltaY);
        pos0 = new Vector2(getX(), getY());
        // The pivot sits at the horizontal centre and 1.5 card heights below the bottom edge, so
        // any rotation swings the card along a wide arc instead of spinning it in place.
        setOrigin(getWidth() / 2, -getHeight() * 1.5f);

        cardShadow = new Image(game.manager.getRegion("ShadowCard"));
        cardShadow.setColor(colorShadowSuper);
        // The shadow is 300 units larger than the card in each dimension and centred on it, which
        // gives it a local position of (-150, -150).
        cardShadow.setSize(getWidth() + 300, getHeight() + 300);
        cardShadow.setPosition(getWidth() / 2 - cardShadow.getWidth() / 2, getHeight() / 2 - cardShadow.getHeight() / 2);
        cardShadow.setVisible(false);
        cardShadow.setOrigin(Align.center);
        addActor(cardShadow);

        cardBg = new Image(game.manager.getRegion("Card"));
        cardBg.setSize(getWidth(), getHeight());
        addActor(cardBg);

        cardBgWhite = new Image(game.manager.getRegion("CardWhite"));
        cardBgWhite.setSize(getWidth(), getHeight());
        cardBgWhite.setVisible(false);
        addActor(cardBgWhite);

        cardDeath = new Image(game.manager.getRegion("CardDeath"));
        cardDeath.setSize(getWidth(), getHeight());
        cardDeath.setVisible(false);
        addActor(cardDeath);

        personLine = new Image(game.manager.getRegion("Pixel"));
        personLine.setColor(147 / 255f, 45 / 255f, 21 / 255f, 0.9f);
        personLine.setTouchable(Touchable.disabled);
        personLine.setSize(1106, 7);
        // The divider is centred horizontally at y 163; the description label sits just above it
        // and the name label fills the band below it.
        personLine.setPosition(getWidth() / 2 - personLine.getWidth() / 2, 163);
        addActor(personLine);

        labelDesc = new Label("Описание", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), L.CARD_FONT_COLOR));
        labelDesc.setFontScale(1.8f);
        labelDesc.setWidth(getWidth());
        labelDesc.setAlignment(Align.center);
        labelDesc.setTouchable(Touchable.disabled);
        labelDesc.setPosition(0, personLine.getY() + personLine.getHeight() + 15);

        addActor(labelDesc);

        labelPerson = new Label("Имя Персонажа", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), L.CARD_FONT_COLOR));
        labelPerson.setFontScale(1.6f);
        labelPerson.setSize(getWidth(), personLine.getY());
        labelPerson.setAlignment(Align.center);
        labelPerson.setTouchable(Touchable.disabled);
        labelPerson.setPosition(0, 20);

        addActor(labelPerson);

        labelQuestInCard = new Label("Вопрос", Manager.styleRoboto65Black);
        labelQuestInCard.setWidth(getWidth() - 100);
        labelQuestInCard.setWrap(true);
        labelQuestInCard.setAlignment(Align.center);
        labelQuestInCard.setTouchable(Touchable.disabled);
        labelQuestInCard.setVisible(false);
        labelQuestInCard.setPosition(getWidth() / 2 - labelQuestInCard.getWidth() / 2, getHeight() / 2 - labelQuestInCard.getHeight() / 2);

        addActor(labelQuestInCard);

        labelDeath = new Label("Вопрос", Manager.styleLumber50Red);
        labelDeath.setWidth(getWidth() - 100);
        labelDeath.setWrap(true);
        labelDeath.setAlignment(Align.center);
        labelDeath.setTouchable(Touchable.disabled);
        labelDeath.setFontScale(1.3f);
        labelDeath.setVisible(false);
        labelDeath.setPosition(getWidth() / 2 - labelDeath.getWidth() / 2, getHeight() / 2 - labelDeath.getHeight() / 2);

        addActor(labelDeath);

        deathScullsArray = new Array<>();
        // One skull image per death id 0 to 4, taken from regions Scull-0 to Scull-4, drawn at
        // four times the region size and centred on the card; createViewDeathCard shows only the
        // one at the given id.
        for (int i = 0; i < 5; i++) {
            Image scull = new Image(game.manager.getRegion("Scull-" + i));
            scull.setSize(scull.getWidth() * 4, scull.getHeight() * 4);
            scull.setOrigin(Align.center);
            scull.setPosition(getWidth() / 2 - scull.getWidth() / 2, getHeight() / 2 - scull.getHeight() / 2);
            scull.setVisible(false);
            addActor(scull);
            deathScullsArray.add(scull);
        }

        // Face, head and icon groups are added after every background and label, so they draw on
        // top of them; the head draws above the face and the icons above both.
        faceGroup = new Group();
        faceGroup.setSize(getWidth(), getHeight());
        addActor(faceGroup);

        headGroup = new Group();
        headGroup.setSize(getWidth(), getHeight());
        headGroup.setOrigin(Align.center);
        addActor(headGroup);

        iconsGroup = new Group();
        iconsGroup.setSize(getWidth(), getHeight());
        addActor(iconsGroup);

        iconsCardArray = new Array<>();
        iconsCardArray.add(new Image(game.manager.getRegion("IconRose")));
        iconsCardArray.add(new Image(game.manager.getRegion("IconBlood")));
        iconsCardArray.add(new Image(game.manager.getRegion("IconMoney")));
        iconsCardArray.add(new Image(game.manager.getRegion("IconAd")));
        iconsCardArray.add(new Image(game.manager.getRegion("IconClock")));

        for (int i = 0; i < iconsCardArray.size; i++) {
            // All icons share x 90; their y values are set only by repositionIcons.
            iconsCardArray.get(i).setX(90);
            iconsCardArray.get(i).setVisible(false);
            iconsGroup.addActor(iconsCardArray.get(i));
        }
    }

    /**
     * Rebuilds the portrait from personInfo; both groups are emptied and the head group's actions,
     * offset and rotation are reset first, so motion left from a previous card does not carry over
     * to the new face.
     */
    private void createFace() {
        faceGroup.setVisible(true);
        headGroup.setVisible(true);
        faceGroup.clearChildren();
        headGroup.clearChildren();
        headGroup.clearActions();
        headGroup.setPosition(0, 0);
        headGroup.setRotation(0);
        game.personCenter.createFace(personInfo, faceGroup, headGroup, 1f, true);
    }

    /**
     * Shows the icon at index id (see the ICON_ constants) and restacks the column; an id outside
     * 0 to 4 makes Array.get throw.
     */
    public void activeIcons(int id) {
        L.Log("activeIconsCard:" + id);
        iconsCardArray.get(id).setVisible(true);
        repositionIcons();
    }

    /**
     * Resets the card for a new person by hiding every optional layer, then lets cardInfo.mark
     * pick which ones return. Icons already shown stay visible, since only hideIcons or a death
     * card hides them.
     */
    public void createViewCard(CardInfo cardInfo, PersonInfo personInfo) {
        L.Log("createViewCard");
        this.personInfo = personInfo;
        createFace();
        labelPerson.setText(game.manager.getDataText(personInfo.name));
        // Both labels get alpha 0 here and nothing in this class raises it again, so they stay
        // invisible until their alpha is changed through the getters.
        labelPerson.getColor().a = 0;
        labelDesc.setText(game.manager.getDataText(personInfo.desc));
        labelDesc.getColor().a = 0;
        iconsGroup.setVisible(true);
        cardDeath.setVisible(false);
        cardBgWhite.setVisible(false);
        cardBg.setVisible(false);

        labelDesc.setVisible(false);
        labelPerson.setVisible(false);
        labelQuestInCard.setVisible(false);

        labelDeath.setVisible(false);

        personLine.setVisible(false);

        for (int i = 0; i < deathScullsArray.size; i++) deathScullsArray.get(i).setVisible(false);

        // Mark 0 shows the full layout with name, description and divider; mark 1 shows only the
        // plain background under the face; marks 2 to 4 show the white background with the
        // question text. Any other mark leaves every background hidden.
        switch (cardInfo.mark) {
            case 0:
                cardBg.setVisible(true);
                labelDesc.setVisible(true);
                labelPerson.setVisible(true);
                personLine.setVisible(true);
                break;
            case 1:
                cardBg.setVisible(true);
                break;
            case 2:
            case 3:
            case 4:
                cardBgWhite.setColor(1, 1, 1, 1);
                cardBgWhite.setVisible(true);
                labelQuestInCard.setText(game.manager.getDataText(cardInfo.quest));
                labelQuestInCard.setVisible(true);
                break;
        }

        // Only a progress value of exactly 1 adds the rose icon to the column.
        if (cardInfo.progress == 1) {
            iconsCardArray.get(ICON_ROSE).setVisible(true); // show Progress
            repositionIcons();
        }
    }

    /**
     * Switches to the death layout for skull id 0 to 4. Input is blocked at once, and the only
     * step in this class that unblocks it is the run action in labelDeath's sequence, which fires
     * after the 3 second delay and before the text fades in.
     */
    public void createViewDeathCard(final String text, final int id) {
        L.Log("createViewDeathCard");
        MainClass.setStopTouch(true);
        for (int i = 0; i < iconsCardArray.size; i++) iconsCardArray.get(i).setVisible(false);
        cardBg.setVisible(false);

        labelDesc.setVisible(false);
        labelPerson.setVisible(false);
        labelQuestInCard.setVisible(false);
        personLine.setVisible(false);

        labelQuestInCard.setVisible(false);
        cardBgWhite.setVisible(false);
        faceGroup.setVisible(false);
        headGroup.setVisible(false);
        iconsGroup.setVisible(false);

        cardDeath.setVisible(true);
        labelDeath.setVisible(true);
        labelDeath.setText(text);
        labelDeath.getColor().a = 0;
        labelDeath.clearActions();
        labelDeath.addAction(Actions.sequence(Actions.delay(3f), Actions.run(() -> MainClass.setStopTouch(false)), Actions.fadeIn(0.5f, Interpolation.exp5Out)));

        // The skull starts 100 units above centre, scaled to 0.8, tilted 3 degrees and fully
        // transparent.
        deathScullsArray.get(id).setRotation(3);
        deathScullsArray.get(id).clearActions();
        deathScullsArray.get(id).setScale(0.8f);
        deathScullsArray.get(id).setPosition(
                getWidth() / 2 - deathScullsArray.get(id).getWidth() / 2,
                getHeight() / 2 - deathScullsArray.get(id).getHeight() / 2 + 100);
        deathScullsArray.get(id).getColor().a = 0;
        deathScullsArray.get(id).setVisible(true);

        // Over 1.1 s the skull drifts by (-5, 10), tilts back 0.5 degrees, fades in within 0.7 s
        // and grows to 1.05. Over the next 2.5 s it shrinks to 0.9, returns to its start point,
        // levels to 0 degrees and fades out, ending transparent while still marked visible.
        deathScullsArray.get(id).addAction(Actions.sequence(Actions.parallel(Actions.moveBy(-5f, 10f, 1.1f), Actions.rotateBy(-0.5f, 1.1f), Actions.fadeIn(0.7f), Actions.scaleTo(1.05f, 1.05f, 1.1f)),
                Actions.parallel(Actions.scaleTo(0.9f, 0.9f, 2.5f), Actions.moveTo(getWidth() / 2 - deathScullsArray.get(id).getWidth() / 2, getHeight() / 2 - deathScullsArray.get(id).getHeight() / 2 + 100, 2.5f), Actions.rotateTo(0, 2.5f), Actions.fadeOut(2.5f))));

    }

    public Label getLabelDesc() {
        return labelDesc;
    }

    public Label getLabelPerson() {
        return labelPerson;
    }

    /**
     * Returns the stored vector itself, so changes made through it alter the recorded rest
     * position.
     */
    public Vector2 getPos0() {
        return pos0;
    }

    public void hideIcons() {
        for (int i = 0; i < iconsCardArray.size; i++) iconsCardArray.get(i).setVisible(false);
    }

    public void hideShadow() {
        cardShadow.setVisible(false);
    }

    /**
     * Stacks visible icons downward in array order, starting 70 units below the card top with
     * 32-unit gaps, so hidden icons leave no hole. Example: with rose and money visible and each
     * 100 tall, rose lands at y 1564 and money at 1432.
     */
    public void repositionIcons() {
        float yStart = getHeight() - 70;
        for (final Image icon : new Array.ArrayIterable<>(iconsCardArray)) {
            if (icon.isVisible()) {
                icon.setY(yStart - icon.getHeight());
                yStart = icon.getY() - 32;
            }
        }
    }

    // Show shadow behind card
    public void showShadow(int action) {
        // Clearing actions first stops the endless pulse of mode 0 before another mode starts;
        // modes other than 0 and -1 just show the shadow with its last size, position and colour.
        cardShadow.setVisible(true);
        cardShadow.clearActions();
        switch (action) {
            case 0:
                cardShadow.setSize(getWidth() + 300, getHeight() + 300);
                cardShadow.setPosition(getWidth() / 2 - cardShadow.getWidth() / 2, getHeight() / 2 - cardShadow.getHeight() / 2);
                // Pulse loop: grows by 160 in 0.85 s while moving by -80 so it stays centred, then
                // shrinks back in 0.5 s.
                cardShadow.addAction(Actions.forever(Actions.sequence(Actions.parallel(Actions.sizeBy(160, 160, 0.85f), Actions.moveBy(-80, -80, 0.85f)),
                        Actions.parallel(Actions.sizeBy(-160, -160, 0.5f), Actions.moveBy(80, 80, 0.5f)))));
                cardShadow.setColor(colorShadowSuper);
                break;
            case -1:
                cardShadow.setSize(getWidth(), getHeight());
                cardShadow.setPosition(getWidth() / 2 - cardShadow.getWidth() / 2, getHeight() / 2 - cardShadow.getHeight() / 2);
                // Death glow: starts at card size, after 0.6 s grows by 380 over 1 s, then shrinks
                // by 440 over 5 s, each step moving by half the change to stay centred; the final
                // width is 1280 + 380 - 440 = 1220.
                cardShadow.addAction(Actions.sequence(Actions.delay(0.6f), Actions.parallel(Actions.sizeBy(880 - 500, 880 - 500, 1), Actions.moveBy(-(880 - 500) / 2, -(880 - 500) / 2, 1)),
                        Actions.parallel(Actions.sizeBy(-(1320 - 880), -(1320 - 880), 5), Actions.moveBy((1320 - 880) / 2, (1320 - 880) / 2, 5))));
                cardShadow.setColor(colorShadowDeath);
                break;
        }
    }
}
