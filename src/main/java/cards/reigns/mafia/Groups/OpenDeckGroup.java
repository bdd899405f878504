/*
 * Plays a banner over the screen when a new deck is opened: a card back at the card's rest
 * position, a dark strip with a slightly taller border, and two labels, the deck name and a "new
 * deck" caption. openDeck resets alphas and positions, slides both labels in from the left, lets
 * them drift, then slides them out to the right while the strip fades. Finally it hides the group
 * and sets the card to LOAD. The group starts hidden, and the name text and positions set in the
 * constructor are replaced on each openDeck call.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class OpenDeckGroup extends Group {

    private final MainClass game;
    private final Label labelNewDeck, labelNameDeck;
    private final Image border, panel, cardBack;
    private final GameScreen screen;

    public OpenDeckGroup(MainClass game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
        setVisible(false);

        cardBack = new Image(game.manager.getTextureBgCard(MainClass.activeCardBgStr));
        cardBack.setSize(1280, 1734);
        cardBack.setPosition(screen.card.getPos0().x, screen.card.getPos0().y);
        addActor(cardBack);

        border = new Image(game.manager.getRegion("Pixel"));
        border.setColor(0.38039216f, 0.38039216f, 0.38039216f, 1);
        // The strip is 3840 wide, so 1920 is its horizontal middle; both strips are centered
        // vertically on y 1920, and the 552-high border shows 26 units above and below the
        // 500-high panel.
        border.setSize(3840, 552);
        border.setPosition(0, 1920 - border.getHeight() / 2);
        addActor(border);

        panel = new Image(game.manager.getRegion("Pixel"));
        panel.setColor(0.09411765f, 0.07450981f, 0.078431375f, 1);
        panel.setSize(3840, 500);
        panel.setPosition(0, 1920 - panel.getHeight() / 2);
        addActor(panel);

        labelNameDeck = new Label("\"Кровная Месть\"", Manager.styleLumber50White);
        labelNameDeck.setFontScale(1.7f);
        labelNameDeck.setHeight(labelNameDeck.getPrefHeight());
        labelNameDeck.setPosition(1920 - labelNameDeck.getPrefWidth() / 2,
                1920);
        addActor(labelNameDeck);

        labelNewDeck = new Label(game.manager.getText("NewDeck"), Manager.styleLumber50White);
        labelNewDeck.setFontScale(1.7f);
        labelNewDeck.setHeight(labelNewDeck.getPrefHeight());
        labelNewDeck.setPosition(1920 - labelNewDeck.getPrefWidth() / 2,
                1920 - labelNewDeck.getHeight() - 5);
        addActor(labelNewDeck);
    }

    /**
     * Alphas are reset first, because the previous run left the panel and border faded out and the
     * labels faded. setText comes before the X is set, so the start position uses the new name's
     * width and the label's right edge sits exactly at x0.
     */
    public void openDeck(String nameDeck) {
        game.manager.playSound(Manager.SOUNDS.newDeck);
        setVisible(true);
        panel.getColor().a = 0;
        border.getColor().a = 0;
        labelNewDeck.getColor().a = 1;
        labelNameDeck.getColor().a = 1;
        labelNameDeck.setText(game.manager.getDataText(nameDeck));
        labelNameDeck.setX(MainClass.x0 - labelNameDeck.getPrefWidth());

        float diffX = 25;
        float height = 500;
        panel.addAction(Actions.fadeIn(0.2f));
        border.addAction(Actions.fadeIn(0.2f));
        // Timeline: 0.2 s wait (which also starts screen.showAnimationDeckAdd(false)), a 0.625 s
        // slide to 25 left of center, a 2.4 s drift of height / 10 = 50 units right, then the
        // strip fade (0.5 s delay, 0.4 s fade). It finishes with a 0.625 s exit to wVirtualSize +
        // x0 while fading, and 0.5 s more, about 4.35 s in total.
        labelNameDeck.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.run(() -> screen.showAnimationDeckAdd(false)),
                Actions.moveTo(1920 - labelNameDeck.getPrefWidth() / 2
                                - diffX,
                        labelNameDeck.getY(), 0.625f, Interpolation.fastSlow),
                Actions.moveBy(height / 10f, 0, 2.4f),
                Actions.run(() -> {
                    panel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.4f)));
                    border.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(0.4f)));
                }),
                Actions.parallel(
                        Actions.fadeOut(0.5f),
                        Actions.moveTo(MainClass.wVirtualSize + MainClass.x0, labelNameDeck.getY(), 0.625f, Interpolation.slowFast)),
                Actions.delay(0.5f),
                Actions.run(() -> {
                    setVisible(false);
                    screen.card.setState_card(Card.STATE_CARD.LOAD);
                })));

        // The caption starts centered under where the name label begins, follows the same slide
        // and drift (ending 20 left of center instead of 25), and has no closing step; the name
        // label's sequence is what hides the group.
        labelNewDeck.setX(MainClass.x0 - labelNameDeck.getPrefWidth() / 2 - labelNewDeck.getPrefWidth() / 2);
        labelNewDeck.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveTo(1920 - labelNewDeck.getPrefWidth() / 2 - 20,
                        labelNewDeck.getY(), 0.625f, Interpolation.fastSlow),
                Actions.moveBy(height / 10f, 0, 2.4f),
                Actions.parallel(
                        Actions.fadeOut(0.5f, Interpolation.pow3In),
                        Actions.moveTo(MainClass.wVirtualSize + MainClass.x0, labelNewDeck.getY(), 0.625f, Interpolation.slowFast))
        ));
    }

    /**
     * Reloads the texture for the current MainClass.activeCardBgStr and re-applies the
     * constructor's 1280 by 1734 size and card position.
     */
    public void setCardBack() {
        cardBack.setDrawable(new TextureRegionDrawable(game.manager.getTextureBgCard(MainClass.activeCardBgStr)));
        cardBack.setSize(1280, 1734);
        cardBack.setPosition(screen.card.getPos0().x, screen.card.getPos0().y);
    }
}
