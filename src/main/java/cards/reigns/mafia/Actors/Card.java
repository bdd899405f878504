/*
 * Runs the one playable swipe card: it loads a card's data and face textures, flips the card into
 * view by turning the camera, lets the player tilt it toward one of two answers, and applies the
 * chosen answer. act() runs a state machine: LOAD waits for assets and moves to FLIP, FLIP turns
 * the camera and ends in GAME, and GAME eases the tilt toward the drag angle and previews the
 * answer. finishMoveCard() and preFinish() resolve a swipe, defer some text events to finish()
 * through slEvents, and snapshot state so secondLife() can undo a death. preDeath(), death() and
 * the end of preFinish pass play on to the next card, a death card or a restart, reading and
 * writing static state in MainClass and the preferences store.
 */
package cards.reigns.mafia.Actors;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.Groups.CategoriesGroup;
import cards.reigns.mafia.Groups.IconsGroup;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Utility.CardInfo;
import cards.reigns.mafia.Utility.FaceInfo;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.PersonInfo;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.Random;

public class Card extends CardView {
    private final GameScreen screen;
    private final MainClass game;
    /**
     * labelV1 holds the left answer, shown at positive rotation, and labelV2 the right answer,
     * shown at negative rotation; actUpdatePositions places both on each GAME frame.
     */
    private final Label labelV1, labelV2;
    /**
     * Static, so every Card instance shares it; unloadTexturesFaces() releases each name here that
     * the current card's person does not use.
     */
    public static final Array<String> loadedTextureFaceArray = new Array<>();
    /**
     * Distinct face region names of the current card's person, rebuilt by loadTexturesFace() on
     * each setCard().
     */
    private final Array<String> activeTextureFaceArray = new Array<>();
    /**
     * Set by the Tax event so that a category death after this card uses the "Death-Tax" text;
     * setCard() clears it.
     */
    private boolean specialDeath;
    /**
     * slLeft records the side of the last swipe; slShow decides whether preDeath offers the
     * second-life button, and it is false whenever a timer was active at setCard() or a timer
     * event ran since.
     */
    private boolean slLeft, slShow;
    /**
     * Counts finished swipes under the HEALTH$50 cover, cycling 1, 2, 3, 4, 0; preFinish grants
     * the health bonus when it reads a value above 3.
     */
    private int addPercent50;
    /**
     * Tilt threshold in degrees: past +2.5 the left answer is previewed and a release chooses it,
     * past -2.5 the right answer.
     */
    private final float angleShowVariant = 2.5f;
    private TYPE_CARD type_card = TYPE_CARD.SIMPLE;
    private STATE_CARD state_card = STATE_CARD.NONE;
    /**
     * angle is the target rotation from the drag, which actUpdatePositions eases toward; angleFlip
     * is how many degrees of the flip have run, and upFlip counts net camera steps along its view
     * direction so they can be undone.
     */
    private float deltaMoveX, upFlip, angleFlip, angle;
    /**
     * slBuffs, slTypeCard, slMusic, slMoney and slCategory are the snapshot preFinish takes before
     * effects apply, and secondLife() restores them; slEvents holds events deferred to finish().
     */
    private int[] slBuffs = new int[4];
    private TYPE_CARD slTypeCard;
    private Manager.MUSIC_TYPE slMusic;
    private CardInfo cardInfo;
    private PersonInfo personInfo;
    private final Sprite spriteCard, spriteCardWhite, spriteCardDeath;
    private Sprite spriteCardBack;
    private int slMoney;
    private final int[] slCategory = new int[4];
    private final Array<String> slEvents = new Array<>();
    /**
     * True only while finish() replays deferred events, so a Genry event there removes the card
     * without dealing another one.
     */
    private boolean finishing;
    private final Image panelVariantImage;
    /**
     * Set in preFinish when an oracle was held and the swipe changed some category, so that
     * finish() spends one oracle.
     */
    private boolean slOracle;

    public Card(MainClass game, final GameScreen screen) {
        super(game);
        this.screen = screen;
        this.game = game;
        // create variant text
        Label.LabelStyle style = new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), new Color(0.95686275f, 0.92156863f, 0.7882353f, 1));
        labelV1 = new Label("Variant1", style);
        labelV1.setFontScale(L.getFontScale() * 1.3f);
        labelV1.setWrap(true);
        labelV1.setSize(getWidth() - 80, 350);
        labelV1.setAlignment(Align.right);
        labelV1.setVisible(false);

        labelV2 = new Label("Variant2", style);
        labelV2.setFontScale(L.getFontScale() * 1.3f);
        labelV2.setWrap(true);
        labelV2.setSize(getWidth() - 80, 350);
        labelV2.setAlignment(Align.left);
        labelV2.setVisible(false);

        // The sprites live in a unit space where the card height is 1, so their width is the
        // aspect ratio; each is centred on x and raised by 80 px in those units, the same
        // placement setCardBack() uses.
        float width = getWidth() / getHeight();
        spriteCard = new Sprite(game.manager.getRegion("Card"));
        // The face sprites are mirrored on x while the back is not; drawVirtualCard shows a face
        // only after 87 degrees of the flip.
        spriteCard.flip(true, false);
        spriteCard.setSize(width, 1);
        spriteCard.setPosition(-width / 2, -0.5f + 80f / getHeight());

        spriteCardWhite = new Sprite(game.manager.getRegion("CardWhite"));
        spriteCardWhite.flip(true, false);
        spriteCardWhite.setSize(width, 1);
        spriteCardWhite.setPosition(-width / 2, -0.5f + 80f / getHeight());

        spriteCardDeath = new Sprite(game.manager.getRegion("CardDeath"));
        spriteCardDeath.flip(true, false);
        spriteCardDeath.setSize(width, 1);
        spriteCardDeath.setPosition(-width / 2, -0.5f + 80f / getHeight());

        setCardBack();

        // The answer panel is a translucent dark nine-patch anchored at the card's top edge; it
        // starts 70 px tall and hidden, and actUpdateDrawVariant grows and shrinks it.
        panelVariantImage = new Image(new NinePatch(game.manager.getRegion("CardPanelVariant"), 65, 65 , 65, 2));
        panelVariantImage.setVisible(false);
        panelVariantImage.setSize(getWidth(), 70);
        panelVariantImage.setPosition(0, getHeight() - panelVariantImage.getHeight());
        panelVariantImage.setColor(0, 0, 0, 0.62f);
        addActor(panelVariantImage);
    }

    private void actUpdateDrawVariant() {
        // Death cards have no answers, so no preview and no panel animation runs for them.
        if (type_card == TYPE_CARD.DEATH) return;
        // The visibility check makes the reveal happen once per crossing, so the sound and the
        // category and buff previews do not repeat every frame.
        if (getRotation() > angleShowVariant && !labelV1.isVisible()) {
            game.manager.playSound(Manager.SOUNDS.chooseVariant);
            labelV1.setVisible(true);
            // The left answer previews the first half of parameters in category slots 0 to n/2-1,
            // together with buffs 0 to 3.
            for (int i = 0; i < cardInfo.parameters.length / 2; i++)
                screen.categoriesGroup.showCategoryDelta(i, cardInfo.parameters[i]);
            screen.buffsGroup.showBuffDelta(new int[]{cardInfo.buffs[0], cardInfo.buffs[1], cardInfo.buffs[2], cardInfo.buffs[3]});
        }
        if (this.getRotation() < angleShowVariant) labelV1.setVisible(false);

        if (getRotation() < -angleShowVariant && !labelV2.isVisible()) {
            game.manager.playSound(Manager.SOUNDS.chooseVariant1);
            labelV2.setVisible(true);
            // The right answer reads parameters from index 4 on, mapped back to slots 0 to 3, and
            // buffs 4 to 7, so the layout is four left values followed by four right values.
            for (int i = 4; i < cardInfo.parameters.length; i++)
                screen.categoriesGroup.showCategoryDelta(i - 4, cardInfo.parameters[i]);
            screen.buffsGroup.showBuffDelta(new int[]{cardInfo.buffs[4], cardInfo.buffs[5], cardInfo.buffs[6], cardInfo.buffs[7]});
        }
        if (this.getRotation() > -angleShowVariant) labelV2.setVisible(false);

        // Анимация в момент появления текста, и в момент исчезновения
        if ((labelV1.isVisible() || labelV2.isVisible())) {
            panelVariantImage.setVisible(true);
            float step = 60;
            float prefHeight = labelV1.isVisible() ? labelV1.getPrefHeight() : labelV2.getPrefHeight();
            float needSize;
            // The panel's target height is the label's preferred height plus 100 when that height
            // is over 300, otherwise 400; a 350 px text needs 450 and a 200 px text needs 400.
            if (300 < prefHeight) needSize = prefHeight + 100;
            else needSize = 400;
            // The panel grows 60 px a frame downward from the top edge, and both height and y are
            // clamped so they land exactly on the target.
            if (panelVariantImage.getHeight() < needSize) {
                // animate appearance
                panelVariantImage.setHeight(panelVariantImage.getHeight() + step);
                panelVariantImage.setY(panelVariantImage.getY() - step);
                if (panelVariantImage.getHeight() > needSize) panelVariantImage.setHeight(needSize);
                if (panelVariantImage.getY() < getHeight() - needSize) panelVariantImage.setY(getHeight() - needSize);
            }
        }
        // анимация скрыть часть картинки
        if (!(labelV1.isVisible() || labelV2.isVisible())) {
            screen.categoriesGroup.hideCategoryDelta();
            screen.buffsGroup.hideBuffDelta();
            float minSize = 70;
            if (panelVariantImage.getHeight() > minSize) {
                // animate hide
                float step = 78;
                panelVariantImage.setHeight(panelVariantImage.getHeight() - step);
                panelVariantImage.setY(panelVariantImage.getY() + step);
                if (panelVariantImage.getY() > getHeight()) panelVariantImage.setY(getHeight());
            } else {
                if (panelVariantImage.isVisible()) {
                    panelVariantImage.setVisible(false);
                    panelVariantImage.setHeight(minSize);
                    panelVariantImage.setY(getHeight() - panelVariantImage.getHeight());
                }
                panelVariantImage.setVisible(false);
            }
        }
    }

    private void actUpdatePositions() {
        float weight;

        // Each frame the rotation moves a fifth of the remaining gap toward angle (0.6 / 3)
        // without overshooting; going from 0 toward 5 it reads 1, then 1.8, then 2.44.
        if (getRotation() < angle) {
            weight = 0.6f * Math.abs(angle - getRotation());
            setRotation(getRotation() + weight / 3);
            if (getRotation() > angle) setRotation(angle);
        }

        if (getRotation() > angle) {
            weight = 0.6f * Math.abs(angle - getRotation());
            setRotation(getRotation() - weight / 3);
            if (getRotation() < angle) setRotation(angle);
        }

        // Если смещение вверх и вправо, то вычитать, если смещение вниз и влево, то прибавлять
        float deltaMoveY = (float) Math.tan(Math.toRadians(getRotation())) * (getHeight() * 1.5f + getHeight() - labelV1.getHeight() - 80);

        // Both labels are placed from the rest position getPos0() and shifted by deltaMoveY:
        // labelV1 at the right inset, labelV2 at the left inset.
        labelV1.setPosition(getPos0().x + getWidth() - labelV1.getWidth() - 80 - deltaMoveY, getY() + getHeight() - labelV1.getHeight());
        labelV2.setPosition(getPos0().x + 80 - deltaMoveY, getY() + getHeight() - labelV2.getHeight());
    }

    private void checkEvent(Array<String> eventsArray, boolean save) {
        // A null list is allowed and does nothing.
        if (eventsArray == null) return;
        // A new ArrayIterable keeps this loop off the iterator that libGDX Array caches and
        // reuses, so a nested loop cannot disturb it.
        for (String event : new Array.ArrayIterable<>(eventsArray)) {
            // All whitespace is removed, so "Money = 100" and "Money=100" reach the same case.
            event = event.replaceAll("\\s", "");
            checkEvent(event, save);
        }
    }

    public void checkEvent(String event, final boolean saveForStart) {
        // The split happens only at the first '=', so the value keeps any later '='; cases that
        // read str[1] need a value, and only Money and BankJobReward catch a bad or missing one.
        String[] str = event.split("=", 2);
        L.Log("-->checkEvent: " + event);
        switch (str[0]) {
            case "FinalGame":
                game.finalHistory();
                break;
            case "BankJob":
            case "SetBankJob":
                game.manager.playMusic(Manager.MUSIC_TYPE.BANK_JOB);
                screen.dynamicBg.setTypeBg(DynamicBg.TYPE.BankJob);
                break;
            case "BankJob2":
                game.manager.playMusic(Manager.MUSIC_TYPE.BANK_JOB2);
                screen.dynamicBg.setTypeBg(DynamicBg.TYPE.BankJob2);
                break;
            case "BankJobReward":
            case "Money":
                try {
                    screen.showMoneyEvent(Integer.parseInt(str[1]));
                } catch (Exception e) {
                    L.ERROR("Money Event error=" + event);
                }
                break;
            case "StopTimerToSetCard":
                screen.timerManager.stopTime("setNextCard=" + str[1]);
                break;
            case "RewardManGold":
            case "RewardManMoney":
                // The card's texts are rewritten in place, turning it into an offer whose right
                // answer is watching an ad.
                cardInfo.quest = game.manager.getTextFormat("GoldMan-0", 120);
                cardInfo.variant2 = game.manager.getText("WatchAd");
                cardInfo.variant1 = game.manager.getText("No");
                break;
            case "Pledge":
                // Takes 0.7 per thousand of money, truncated: money 10000 gives 7 and money 500
                // gives 0.
                int n = (int) Math.abs(MainClass.money / 1000f * 0.7f);
                L.Log("pledgeMoney=" + n);
                screen.showMoneyEvent(-n);
                break;
            case "PayTax":
                // Integer math: taxSum 2000 at percentTax 15 deducts 300, and then the debt is
                // cleared.
                screen.playerPanelGroup.addMoney(-(MainClass.taxSum * SettingsGame.percentTax / 100));
                MainClass.taxSum = 0;
                break;
            case "\u0421haseStart":
            case "Chase":
                game.manager.playMusic(Manager.MUSIC_TYPE.CHASE);
                screen.dynamicBg.setTypeBg(DynamicBg.TYPE.Chase);
                break;
            case "UpCategory":
                // Raises every category by 50 and hides the skull markers; DownCategory lowers
                // each by 60 and shows them.
                screen.categoriesGroup.addCategoryValue(false, new int[]{50, 50, 50, 50});
                for (CategoriesGroup.Category category : new Array.ArrayIterable<>(screen.categoriesGroup.getCategories())) {
                    category.getScullImage().setVisible(false);
                }
                break;
            case "GlowCard":
                cardInfo.progress = 1;
                break;
            case "DownCategory":
                screen.categoriesGroup.addCategoryValue(false, new int[]{-60, -60, -60, -60});
                for (CategoriesGroup.Category category : new Array.ArrayIterable<>(screen.categoriesGroup.getCategories())) {
                    category.getScullImage().setVisible(true);
                }
                break;
            case "music":
                break;
            case "ActiveGenry":
            case "activeGenry":
                // When saveForStart is true (the pass in preFinish), this case and the other
                // deferred cases go into slEvents and run only from finish(); every other case
                // takes effect at once, even on that pass.
                if (saveForStart) {
                    slEvents.add(event);
                    break;
                }
                game.manager.preferences.putBoolean(str[1], true);
                break;
            case "Genry":
            case "genry":
                if (saveForStart) {
                    slEvents.add(event);
                    break;
                }
                // A flag set earlier, by ActiveGenry or by a chosen answer's genry key in
                // finish(), drops this card from the deck; outside finish() the next card is dealt
                // right away.
                if (game.manager.preferences.getBoolean(str[1], false)) {
                    L.Log("genry=" + str[1] + " removeCard=" + cardInfo.index + " and find next");
                    game.cardCenter.removeCard(cardInfo.index, true);
                    // Queued from the end events, it runs in finish(), whose caller deals the
                    // next card.
                    if (!finishing) setCard(game.cardCenter.findCard());
                }
                break;
            case "KillReload":
                activeIcons(ICON_BLOOD);
                game.manager.playSound(Manager.SOUNDS.reload);
                break;
            case "IconMoney":
                activeIcons(ICON_MONEY);
                break;
            case "main164":
                screen.iconsGroup.icons.get(IconsGroup.TYPE.Business.ordinal()).open();
                screen.iconsGroup.icons.get(IconsGroup.TYPE.Shop.ordinal()).open();
                screen.iconsGroup.icons.get(IconsGroup.TYPE.Arch.ordinal()).open();
                screen.iconsGroup.icons.get(IconsGroup.TYPE.Persons.ordinal()).open();
                screen.archMenu.openArch(0, 0);
                // Opens four icons and the first arch, then guides a tap on the Business icon with
                // a 40 px margin; the tap opens the business tutorial.
                final Actor iconMenu = screen.iconsGroup.icons.get(IconsGroup.TYPE.Business.ordinal());
                game.trainingGroup.showFingerTrain(new Vector2(iconMenu.getX() + iconMenu.getWidth() / 2, iconMenu.getY() + iconMenu.getHeight() / 2), new Vector2(iconMenu.getWidth() + 40, iconMenu.getHeight() + 40), new Runnable() {
                    @Override
                    public void run() {
                        MainClass.switchGame(0.15f, 0, 0.1f, null, screen.businessMenu.getTrainRunnable(0), null);
                    }
                });
                break;
            case "main633":
                game.trainingGroup.showCardMoveTrain(screen);
                break;
            case "main777":
                game.popUp.showPopUp("TrainBuff", "Close", null);
                // Points the pop-up at the vertical centre of the first buff.
                game.popUp.setTargetPanel(new Vector2(1920, screen.buffsGroup.getBuffsArray().get(0).getY() + screen.buffsGroup.getBuffsArray().get(0).getHeight() / 2), new Vector2(920, 380 + 0));
                break;
            case "RateGame":
                MainClass.gold += 100;
                MainClass.helper.rateGame();
                break;
            case "Kill":
                screen.showKillEvent();
                break;
            case "Newspaper":
                screen.dynamicBg.setTypeBg(DynamicBg.TYPE.Newspaper);
                break;
            case "LastCard":
                if (saveForStart) {
                    slEvents.add(event);
                    break;
                }
                for (int i = 0; i < screen.cardsDeckArray.size; i++) {
                    screen.cardsDeckArray.get(i).setVisible(false);
                }
                break;
            case "startTimer":
            case "TimerStart":
                // A timer turns off the second-life offer for this card, so a death while it runs
                // stops all timers instead.
                slShow = false;
                // The value has the form "name@seconds".
                String[] timerArgs = str[1].split("@");
                screen.timerManager.addTimer(timerArgs[0], Integer.parseInt(timerArgs[1]));
                break;
            case "TimerToSetCard":
                slShow = false;
                // The value has the form "seconds;cardIndex"; when the timer runs out it fires a
                // setNextCard event for that index.
                String[] cardTimerArgs = str[1].split(";");
                int sec = Integer.parseInt(cardTimerArgs[0]);
                String event2 = "setNextCard=" + cardTimerArgs[1];
                screen.timerManager.addTimer(event2, sec);
                break;
            case "ArchPlot":
                if (saveForStart) {
                    slEvents.add(event);
                    break;
                }
                screen.archMenu.openArch(0, Integer.parseInt(str[1]));
                break;
            case "setNextCard":
                if (saveForStart) {
                    slEvents.add(event);
                    break;
                }
                // Both answers now lead to the same next card.
                cardInfo.indexVisor1 = Integer.parseInt(str[1]);
                cardInfo.indexVisor2 = Integer.parseInt(str[1]);
                break;
            case "NoPayTax":
                // One debuff per four prices of unpaid tax, rounded up and never below 1: taxSum
                // 1000 with price 100 gives ceil(2.5) = 3, and taxSum 0 still gives 1.
                int amountDeBuff = (int) Math.ceil(MainClass.taxSum / (HelpMenu.price * 4f));
                if (amountDeBuff < 1)
                    amountDeBuff = 1;
                L.Log("amountDeBuff=" + amountDeBuff);
                screen.buffsGroup.addBuffs(new int[]{0, 0, -amountDeBuff, 0});
                break;
            case "Tax":
                // Mark 2 makes setState_card treat this as a white card, and the quest shows the
                // tax owed.
                cardInfo.mark = 2;
                cardInfo.quest = game.manager.getText("TaxText") + "\n\n" + game.manager.getText("Sum") + " " + MainClass.taxSum * SettingsGame.percentTax / 100 + "$\n";
                // The category loss is the tax owed divided by two prices, capped at 7, and is
                // taken from parameters[2], the left answer's third category; a tax of 500 with
                // price 100 costs 2.
                int deltaCat = (MainClass.taxSum * SettingsGame.percentTax / 100) / (HelpMenu.price * 2);
                if (deltaCat > 7) deltaCat = 7;
                if (deltaCat > 0)
                    cardInfo.parameters[2] -= deltaCat;
                specialDeath = true;
                L.Log("deltaCat=" + deltaCat + " helperMenu.price=" + HelpMenu.price + " tax.sum=" + MainClass.taxSum);
                break;
            case "DefaultMusicAndBg":
                game.manager.playMusic(Manager.MUSIC_TYPE.game);
                screen.dynamicBg.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.visible(false)));
                break;
            case "\u0421lockReload":
            case "TimerReload":
                activeIcons(ICON_CLOCK);
                game.manager.playSound(Manager.SOUNDS.clockReload);
                break;
            case "StopAllTimer":
                screen.timerManager.stopAll();
                break;
            case "HideLabelCat":
                game.trainingGroup.hideLabelCategory();
                break;
            case "ShowLabelCat":
                game.trainingGroup.showLabelCategory(game, screen);
                break;
            case "AdShowRewardGold":
            case "ShowRewardGold":
            case "ShowRewardMoney":
            case "AdShowRewardMoney":
                MainClass.adHelper.showRewardAd(0);
                break;
            // Unknown event names are only logged.
            default:
                L.ERROR("Ивент не найден:" + event);
                break;
        }
    }

    /**
     * Вызываеться когда человек вернул карту в начальное положение невыбрав категорию
     */
    private void resetPositionCard() {
        angle = 0;
        clearActions();
        addAction(Actions.parallel(Actions.moveTo(getPos0().x, getPos0().y, 0.1f), Actions.rotateTo(0, 0.1f)));
    }

    private void preDeath(String text, int typeDead) {
        L.Log("preDeath=" + text + " type=" + typeDead+" slShow="+slShow);
        // With slShow the second-life button is offered and timers keep running; otherwise all
        // timers stop.
        if (slShow)screen.secondLifeButton.setVisible(true);
        else checkEvent("StopAllTimer", false);
        game.manager.stopMusic();
        game.manager.playMusic(Manager.MUSIC_TYPE.DEATH);
        screen.deathBlackImage.setVisible(true);
        screen.dynamicBg.getColor().a = 0;
        screen.iconsGroup.hideIcon();
        screen.playerPanelGroup.addIconDeath();
        showShadow(-1);
        screen.buffsGroup.removeAll();
        screen.categoriesGroup.setCategoryBuffArrow(0, 0, 0, 0);
        // The long cast keeps money times percent from overflowing int; money 1,000,000 at 20
        // percent loses 200,000.
        int n = (int) ((long) MainClass.money * SettingsGame.percentMinusMoneyDeath / 100);
        screen.playerPanelGroup.addMoney(-n);
        createViewDeathCard(game.manager.getText(text), typeDead);
        clearActions();
        setPosition(getPos0().x, getPos0().y);
        setRotation(0);
        angle = 0;
        // As a DEATH card in FLIP state, act() flips it to the death face and fades the HUD; the
        // next swipe of it goes to the death branch of preFinish.
        type_card = TYPE_CARD.DEATH;
        state_card = STATE_CARD.FLIP;
    }
    
    private void finish() {
        L.Log("finish() leftVariant=" + slLeft);
        screen.secondLifeButton.setVisible(false);

        // When the chosen side leads to no card (-1) and the special background is showing, game
        // music returns and the background fades out.
        if ((slLeft ? cardInfo.indexVisor1 : cardInfo.indexVisor2) == -1) {
            if (screen.dynamicBg.isVisible()) {
                game.manager.playMusic(Manager.MUSIC_TYPE.game);
                screen.dynamicBg.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.visible(false)));
            }
        }
        // Deferred events run with finishing set, so Genry cannot deal a card here; the caller
        // deals it.
        finishing = true;
        checkEvent(slEvents, false);
        finishing = false;
        MainClass.playCards++;
        MainClass.activeCard++;

        // The chosen answer's genry key, unless it is "-1", is stored as a true flag that later
        // Genry events test.
        if (slLeft) {
            if (!cardInfo.genry1.equals("-1"))
                game.manager.preferences.putBoolean(cardInfo.genry1, true);
        } else {
            if (!cardInfo.genry2.equals("-1"))
                game.manager.preferences.putBoolean(cardInfo.genry2, true);
        }
        game.cardCenter.removeCard(cardInfo.index, true);

        // Only the HEALTH$50 cover advances the counter, which wraps from 5 back to 0; any other
        // cover resets it.
        if (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.HEALTH$50.toString())) {
            addPercent50++;
            if (addPercent50 > 4) addPercent50 = 0;
        } else if (addPercent50 > 0) addPercent50 = 0;

        // Spends the oracle flagged by preFinish.
        if (slOracle) screen.categoriesGroup.addOracle(-1);
    }

    public void death() {
        L.Log("death() leftVariant==" + slLeft);

        MainClass.adHelper.cancelShowReward();

        // finish() completes the fatal card's bookkeeping (deferred events, counters, removal)
        // before the life is reset.
        finish();
        game.cardCenter.setCounterCardLife(0);
        game.cardCenter.removeFireCards();

        screen.categoriesGroup.setCategoryValueNotShow(50, 50, 50, 50);
        // One record per life is appended to the heroes file, with fields joined by ';' and the
        // record ended by '#'.
        String text = "Name=" + game.startMenu.activeHero.getHeroName()
                + ";Money=" + MainClass.activeMoney
                + ";xMarl=" + screen.playerPanelGroup.getMark().getX()
                + ";Season=" + MainClass.season;

        game.startMenu.fileHeroes.writeString(text + "#", true, "UTF-8");

        if (MainClass.activeMoney > MainClass.maxMoney) MainClass.maxMoney = MainClass.activeMoney;
        if (MainClass.activeCard > MainClass.maxCards) MainClass.maxCards = MainClass.activeCard;
        cardInfo.index = -1;
        MainClass.activeCard = 0;
        MainClass.life++;
        MainClass.taxSum = 0;
        game.manager.preferences.putInteger("ActiveMoney", 0);
        game.manager.preferences.putInteger("Life", MainClass.life);

        // The first arch whose death count equals the new life number opens; with amountArchDeath
        // {1, 5}, the fifth life opens arch 1.
        for (int i = 0; i < SettingsGame.amountArchDeath.length; i++) {
            if (SettingsGame.amountArchDeath[i] == MainClass.life) {
                screen.archMenu.openArch(2, i);
                break;
            }
        }
        screen.saveGame();
    }

    // Во время переворота рисуется лицевая сторона карты или рубашка
    public void drawVirtualCard(SpriteBatch batch) {
        // Only during FLIP: the back shows until 87 degrees, just short of edge-on at 90, and then
        // the face that matches type_card.
        if (state_card == STATE_CARD.FLIP) {
            if (angleFlip >= 87) {
                if (type_card == TYPE_CARD.SIMPLE || type_card == TYPE_CARD.CARD_TO_DEATH) spriteCard.draw(batch);
                if (type_card == TYPE_CARD.WHITE_CARD) spriteCardWhite.draw(batch);
                if (type_card == TYPE_CARD.DEATH) spriteCardDeath.draw(batch);
            } else {
                spriteCardBack.draw(batch);
            }
        }
    }

    public boolean isSlLeft() {
        return slLeft;
    }

    private void loadTexturesFace() {
        activeTextureFaceArray.clear();
        // A person with no faces gives null; duplicate region names are dropped by a linear search
        // before each load request.
        Array<FaceInfo> array = game.personCenter.getPerson(cardInfo.person).faceInfoArray;
        if (array != null)
            for (FaceInfo faceInfo : new Array.ArrayIterable<>(array)) {
                boolean exist = false;
                for (int i = 0; i < activeTextureFaceArray.size; i++) {
                    if (activeTextureFaceArray.get(i).equals(faceInfo.nameRegion)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist)
                    activeTextureFaceArray.add(faceInfo.nameRegion);
            }
        for (int i = 0; i < activeTextureFaceArray.size; i++) {
            game.manager.loadTextureFace(activeTextureFaceArray.get(i));
        }
    }

    private void unloadTexturesFaces() {
        // Runs on entering GAME, after the new card's faces are loaded, and releases each shared
        // name the new card does not need.
        for (int i = 0; i < loadedTextureFaceArray.size; i++) {
            boolean remove = true;
            for (int j = 0; j < activeTextureFaceArray.size; j++) {
                if (loadedTextureFaceArray.get(i).equals(activeTextureFaceArray.get(j))) {
                    remove = false;
                    break;
                }
            }
            if (remove)
                game.manager.unloadTextureFace(loadedTextureFaceArray.get(i));
        }
    }

    public void setState_card(STATE_CARD state_card) {
        L.Log("setState_card=" + state_card);
        this.state_card = state_card;
        // Touch is blocked on every state change; only entering GAME with a non-death card enables
        // it again.
        MainClass.setStopTouch(true);
        PersonInfo person;

        switch (state_card) {
            case FLIP:
                person = game.personCenter.getPerson(cardInfo.person);
                if (person == null) {
                    L.ERROR("CreateCard. CardInfo.index=" + cardInfo.index + " personInfo=null");
                    return;
                }
                L.Log("cheevent Flip");
                // eventFlip runs before the view is built, so events that rewrite cardInfo texts,
                // such as RewardManGold, appear on this card.
                checkEvent(cardInfo.eventFlip, false);
                createViewCard(cardInfo, person);
                clearActions();
                setPosition(getPos0().x, getPos0().y);
                setRotation(0);
                angle = 0;
                screen.getLabelQuest().setVisible(false);
                screen.getLabelQuest().setText(game.manager.getDataText(cardInfo.quest));
                // The mark picks the face, and only plain cards show the quest at once; marks
                // outside 0 to 4 keep the previous type_card.
                switch (cardInfo.mark) {
                    case 0:
                        type_card = TYPE_CARD.SIMPLE;
                        screen.getLabelQuest().setVisible(true);
                        break;
                    case 1:
                        type_card = TYPE_CARD.CARD_TO_DEATH;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        type_card = TYPE_CARD.WHITE_CARD;
                        break;
                }
                labelV1.setText(game.manager.getDataText(cardInfo.variant1));
                labelV2.setText(game.manager.getDataText(cardInfo.variant2));
                game.manager.playSound(Manager.SOUNDS.swapCard);
                break;
            case GAME:
                unloadTexturesFaces();
                if (type_card == TYPE_CARD.DEATH) MainClass.setStopTouch(true);
                else {
                    MainClass.setStopTouch(false);
                    // The quest label drops in from 30 px above while it fades in.
                    screen.getLabelQuest().addAction(Actions.sequence(Actions.moveBy(0, 30), Actions.parallel(Actions.fadeIn(0.25f), Actions.moveBy(0, -30, 0.25f))));
                    game.manager.playVoice(personInfo.voice);
                }
                getLabelPerson().addAction(Actions.fadeIn(0.25f));
                getLabelDesc().addAction(Actions.fadeIn(0.25f));
                setVisible(true);
                break;
        }
    }

    public TYPE_CARD getType_card() {
        return type_card;
    }

    public void setCard(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        // A null card is still stored, so later readers of cardInfo see null.
        if (cardInfo == null) {
            L.Log("cardInfo=null");
            return;
        }
        specialDeath = false;
        hideIcons();
        screen.cardDown.hideIcons();
        // eventSet runs before the person lookup; a Genry event there can replace the card through
        // a nested setCard, and the rest of this method then reads the replacement through
        // this.cardInfo.
        checkEvent(this.cardInfo.eventSet, false);
        if (this.cardInfo.first) hideShadow();
        if (this.cardInfo.superVisor || this.cardInfo.progress == 1) showShadow(0);

        personInfo = game.personCenter.getPerson(this.cardInfo.person);
        game.cardCenter.openPersons.add(personInfo.index);
        loadTexturesFace();
        // Second life is offered only for cards dealt while no timer runs.
        slShow = !screen.timerManager.isActiveTimer();
        L.Log("setCardInfo:" + this.cardInfo + "\n" + game.cardCenter.counterCard + " SuperC=" + game.cardCenter.counterSuperVisor + " LifeC=" + game.cardCenter.counterCardLife + ": " + game.manager.getDataText(this.cardInfo.quest) + " person=" + personInfo.index);
    }

    public void setCardBack() {
        float width = getWidth() / getHeight();
        spriteCardBack = new Sprite(game.manager.getTextureBgCard(MainClass.activeCardBgStr));
        spriteCardBack.setSize(width, 1);
        spriteCardBack.setPosition(-width / 2, -0.5f + 80f / getHeight());
    }

    /**
     * @param deltaX деельта хода пальца, по которой будет двигаться карта по оси x
     * @param deltaY для того, чтобы карту двигать по оси y вниз,
     * в момент наклона карты в право или лево
     */
    public void setDeltaMove(float deltaX, float deltaY) {
        deltaMoveX = deltaX;
        // angle = -6 times atan(2 pi deltaX / width), bounded near plus or minus 9.4; it passes
        // 2.5 once |deltaX| is about 7 percent of the card width, and a drag to the right gives a
        // negative angle, which is the right answer.
        angle = (float) -(Math.atan(deltaX * Math.PI * 2 / 1 / getWidth()) * 6);
        // The card also sinks by angle squared times 10 / 6, about 37 px at angle 4.7, on top of
        // the finger's deltaY.
        this.setY(getPos0().y - deltaY + Math.abs(angle * angle) * 10 / 6);
    }

    public float getDeltaMoveX() {
        return deltaMoveX;
    }

    public void finishMoveCard() {
        // The target angle is used, not the eased rotation, so a release past 2.5 either way
        // commits even if the card has not visibly tilted that far yet.
        if (angle > angleShowVariant) {
            preFinish(true);
        } else if (angle < -angleShowVariant) {
            preFinish(false);
        } else {
            resetPositionCard();
        }
    }

    public void preFinish(boolean left) {
        int savedGold = game.manager.systemPreferences.getInteger("Gold", 35);
        // Closes the application when gold or money, live or saved, is above its fixed ceiling.
        if(savedGold>356789|| MainClass.gold>356788||MainClass.money>312456788||game.manager.preferences.getInteger("Money", 0)>312456789){
            Gdx.app.exit();
        }
        // Swiping a death card ends the life: death() records it, then hard mode restarts the game
        // and normal mode returns to the start menu after the transition.
        if (type_card == TYPE_CARD.DEATH) {
            L.Log("Обработка откидывания карты смерти");
            game.manager.playSound(Manager.SOUNDS.dropCard);
            setVisible(false);
            setState_card(STATE_CARD.NONE);
            death();
            if (MainClass.hard > 0) {
                MainClass.switchGame(0.8f, 0.5f, 0.3f, null, () -> {
                    type_card = TYPE_CARD.SIMPLE;
                    if (!MainClass.vip) MainClass.adHelper.showInterAd(0, 180L);
                    game.restartGame(true);
                }, () -> {
                });
            } else {
                MainClass.switchGame(0.8f, 0.5f, 0.3f, null, () -> game.startMenu.setVisible(true), () -> {
                    type_card = TYPE_CARD.SIMPLE;
                    if (!MainClass.vip) MainClass.adHelper.showInterAd(0, 180L);
                    screen.playerPanelGroup.addAction(Actions.fadeIn(0));
                    screen.buffsGroup.addAction(Actions.fadeIn(0));
                    screen.categoriesGroup.addAction(Actions.fadeIn(0));
                    screen.deathBlackImage.setVisible(false);
                    game.startMenu.updateDeathStartMenu();
                });
            }
        } else {
            game.manager.playSound(Manager.SOUNDS.dropCard);
            setVisible(false);
            setState_card(STATE_CARD.NONE);
            game.manager.stopVoice(personInfo.voice);
            screen.categoriesGroup.hideCategoryDelta();
            screen.buffsGroup.hideBuffDelta();
            labelV1.setVisible(false);
            labelV2.setVisible(false);
            panelVariantImage.setHeight(0);
            panelVariantImage.setY(getHeight());
            panelVariantImage.setVisible(false);

            screen.getLabelQuest().addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.19f), Actions.moveBy(0, -30, 0.19f)), Actions.moveBy(0, 30)));
            // The thrown copy flies toward the chosen side, turning to 60 or 70 degrees and moving
            // 0.65 or 0.5 of the virtual width.
            int side = left ? 1 : -1;
            float angleX = 20 * side;
            float posX = (MainClass.wVirtualSize / 2f) * side;

            RotateToAction action1;
            MoveByAction action2;

            // nextInt(2) returns only 0 or 1, so one of the two throw styles is always chosen.
            switch (new Random().nextInt(2)) {
                case 0:
                    action1 = Actions.rotateTo(angleX * 3f, 0.3f);
                    action2 = Actions.moveBy(posX * 1.3f, 0, 0.3f);
                    break;
                case 1:
                    action1 = Actions.rotateTo(angleX * 3.5f, 0.4f);
                    action2 = Actions.moveBy(posX, 0, 0.4f);
                    break;
                default:
                    action1 = null;
                    action2 = null;
            }

            // screen.cardDown takes this card's look and pose and plays the throw, which leaves
            // this card free to show the next one.
            screen.cardDown.setVisible(true);
            screen.cardDown.createViewCard(cardInfo, game.personCenter.getPerson(cardInfo.person));
            screen.cardDown.getLabelDesc().getColor().a = 1;
            screen.cardDown.getLabelPerson().getColor().a = 1;
            screen.cardDown.setPosition(getX(), getY());
            screen.cardDown.setRotation(getRotation());
            screen.cardDown.addAction(Actions.sequence(Actions.parallel(action1, action2), Actions.visible(false)));

            // сохраняем состояние для второй жизни
            for (int i = 0; i < screen.categoriesGroup.getCategories().size; i++)
                slCategory[i] = screen.categoriesGroup.getCategories().get(i).getValue();
            // Money is saved before any Money event below runs, and slBuffs keeps the array that
            // getBuffs() returns.
            slMoney = MainClass.money;
            slEvents.clear();
            slBuffs = screen.buffsGroup.getBuffs();
            slTypeCard = type_card;
            slMusic = game.manager.activeMusicType;
            slLeft = left;
            // eventEnd, then the list for the chosen side, run in save mode: deferred names go
            // into slEvents and the rest apply now, before the death check.
            checkEvent(cardInfo.eventEnd, true);
            if (!left) {
                checkEvent(cardInfo.eventEndRight, true);
            } else {
                checkEvent(cardInfo.eventEndLeft, true);
            }
            L.Log("save temp: " + " categories=" + Arrays.toString(slCategory) + " buffs=" + Arrays.toString(slBuffs) + " typeCard=" + slTypeCard + " slEvents=" + slEvents);

            // The lowest category gains amountHpCard, with the first index winning ties; only
            // values under 100 count, and if none is under 100 slot 0 gets the bonus.
            if (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.HEALTH$50.toString()) && addPercent50 > 3) { // 4ная карта
                CategoriesGroup.Category category;
                int nCat = 0;
                int valCat;
                valCat = 100;
                for (int i = 0; i < screen.categoriesGroup.getCategories().size; i++) {
                    category = screen.categoriesGroup.getCategories().get(i);
                    if (category.getValue() < valCat) {
                        nCat = i;
                        valCat = category.getValue();
                    }
                }
                int arr[] = {0, 0, 0, 0};
                arr[nCat] = ShopMenu.amountHpCard;
                screen.categoriesGroup.addCategoryValue(false, arr);
                screen.categoriesGroup.showCardBgBonusActiveImage(ShopMenu.CARDS_COVER.HEALTH$50, nCat);
            }

            // Buff-driven category changes apply first, then the chosen side's parameters scaled
            // by valueCategory; a parameter of -2 with valueCategory 5 moves that category by -10.
            screen.categoriesGroup.addCategoryValue(false, screen.buffsGroup.getCategoryBuffsValue());
            int n = cardInfo.parameters.length / 2;
            int paramC[] = new int[n];
            for (int i = 0; i < n; i++) {
                paramC[i] += cardInfo.parameters[i + (slLeft ? 0 : n)] * SettingsGame.valueCategory;
            }

            screen.categoriesGroup.addCategoryValue(true, paramC);

            // An oracle is spent only when one is held, the cover is not ORACLE itself, and at
            // least one category actually changed.
            slOracle = false;
            if (screen.categoriesGroup.getAmountOracle() > 0 && !MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.ORACLE.toString()))
                for (int i = 0; i < paramC.length; i++) {
                    if (paramC[i] != 0) {
                        slOracle = true;
                        break;
                    }
                }

            // The outcome waits 0.2 s so the throw can start, then checks in order: a
            // card-to-death card, a category death, then normal play.
            addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(() -> {
                if (type_card == TYPE_CARD.CARD_TO_DEATH) {
                    slShow = false;
                    preDeath(game.manager.getDataText(cardInfo.quest), 4);
                    L.Log("Death from Card(Death)");
                    return;
                }

                // -1 means no category died; any other result picks both the death text key and
                // the death face.
                int death = screen.categoriesGroup.isDeath();
                if (death != -1) {
                    if (specialDeath) preDeath("Death-Tax", death);
                    else
                        preDeath("Death-" + death + "-0", death);
                    L.Log("Death from category=" + death + " show second life+++++++++++++++++");
                    return;
                }
                // Normal play: business income, then the chosen side's four buffs, then finish().
                screen.businessMenu.addMoneyBusinessIncome();
                int arr[] = new int[4];
                for (int i = 0; i < 4; i++) {
                    arr[i] = cardInfo.buffs[left ? i : 4 + i];
                }
                screen.buffsGroup.addBuffs(arr);

                finish();
                // Read after finish(), which runs a queued setNextCard.
                int indexVisor = left ? cardInfo.indexVisor1 : cardInfo.indexVisor2;
                // If the index names a deck, the next card comes from findCard() and the deck
                // opens; otherwise the index names one card, and a mark-1 card is treated as an
                // immediate death without being shown.
                String deck = game.cardCenter.findDeck(indexVisor);
                if (deck != null) {
                    setCard(game.cardCenter.findCard());
                    screen.openDeckGroup.openDeck(deck);
                } else {
                    CardInfo cardInfo1 = game.cardCenter.findCard(indexVisor);
                    if (cardInfo1 != null) {
                        if (cardInfo1.mark == 1) {
                            slShow = false;
                            preDeath(game.manager.getDataText(cardInfo1.quest), 4);
                            return;
                        }
                        setCard(cardInfo1);
                        // LOAD makes act() wait for the face textures before flipping.
                        setState_card(STATE_CARD.LOAD);
                    } else {
                        L.ERROR(" CARD INFO=null");
                        // When no card is found, the method returns before saveGame().
                        return;
                    }
                }

                screen.saveGame();
            })));
        }
    }

    /**
     * Загружаем активную карту
     */
    public void load() {
        L.Log("Card load:" + MainClass.activeHistory + "season=" + MainClass.season);
        int indexCard = -1;
        // With nothing saved, the main history defaults to card 633 in season 1 on hard 0, and to
        // -1 in every other case.
        if (MainClass.activeHistory.equals("main"))
            indexCard = game.manager.preferences.getInteger("indexCard", MainClass.season == 1 && MainClass.hard == 0? 633:-1);
        else indexCard = game.manager.preferences.getInteger("indexCard", -1);
        setCard(game.cardCenter.findCard(indexCard));
    }

    @Override
    public void act(float delta) {
        switch (state_card) {
            case FLIP:
                // The flip turns 400 degrees per second, clamped so angleFlip stops exactly at
                // 180; at 60 fps that is about 6.7 degrees a frame and 27 frames in all.
                float speed = (Gdx.graphics.getDeltaTime() * 400);
                Vector3 point = new Vector3();
                Vector3 vector3 = new Vector3();

                if (angleFlip + speed > 180)
                    speed = 180 - angleFlip;

                // Each moving frame the camera steps 0.0151 along its view direction in the first
                // half and back in the second, so it dips and returns; upFlip counts the net
                // steps.
                if (angleFlip < 90) {
                    if (speed > 0) {
                        screen.camera.translate(vector3.set(screen.camera.direction).scl(0.0151f));
                        upFlip++;
                    }
                } else {
                    if (speed > 0) {
                        screen.camera.translate(vector3.set(screen.camera.direction).scl(-0.0151f));
                        upFlip--;
                    }
                }
                // At 180 the leftover steps are undone and the camera turns +180 around the
                // origin, cancelling the frame-by-frame -180, so the next flip starts from the
                // same view.
                if (angleFlip >= 180) {
                    while (upFlip > 0) {
                        screen.camera.translate(vector3.set(screen.camera.direction).scl(-0.0151f));
                        upFlip--;
                    }
                    while (upFlip < 0) {
                        screen.camera.translate(vector3.set(screen.camera.direction).scl(0.0151f));
                        upFlip++;
                    }
                    screen.camera.rotateAround(point, Vector3.Y, angleFlip);
                    angleFlip = 0;
                    upFlip = 0;
                    // A death card fades the player panel, buffs and categories and hides the deck
                    // stack.
                    if (type_card == TYPE_CARD.DEATH) {
                        screen.playerPanelGroup.addAction(Actions.fadeOut(2));
                        screen.buffsGroup.addAction(Actions.fadeOut(1.5f));
                        screen.categoriesGroup.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(() -> screen.categoriesGroup.hideCategories()), Actions.delay(1f), Actions.fadeOut(0.5f)));
                        for (int i = 0; i < screen.cardsDeckArray.size; i++) {
                            screen.cardsDeckArray.get(i).setVisible(false);
                        }
                    }
                    setState_card(STATE_CARD.GAME);
                } else {
                    angleFlip += speed;
                    screen.camera.rotateAround(point, Vector3.Y, -speed);
                }
                screen.camera.update();
                break;
            case LOAD:
                // Each frame advances the asset manager; once update() reports done, a person with
                // no faces, or with all faces loaded, moves on to FLIP.
                if (game.manager.update()) {
                    Array<FaceInfo> faceInfoArray = personInfo.faceInfoArray;
                    if (faceInfoArray == null) {
                        setState_card(STATE_CARD.FLIP);
                    } else if (game.manager.isTextureFaceLoaded(faceInfoArray)) {
                        setState_card(STATE_CARD.FLIP);
                    }
                }
                break;
            case GAME:
                // Actions run first, then the tilt easing, then the preview, which reads the new
                // rotation.
                super.act(delta);
                actUpdatePositions();
                actUpdateDrawVariant();
                break;
            default:
                super.act(delta);
                break;
        }
    }

    /**
     * Сохраняем индекс активной карты
     */
    public void save() {
        // Stores the current card's index under "indexCard", the key load() reads.
        game.manager.preferences.putInteger("indexCard", cardInfo.index);
    }

    /**
     * спасает игрока от смерти путем перезаписи данных
     */
    public void secondLife() {
        L.Log("secondLife");
        screen.secondLifeButton.setVisible(false);

        game.manager.playMusic(slMusic);
        screen.dynamicBg.getColor().a = 1;

        // This shows the card that killed the player again: the death path returns before
        // finish(), so cardInfo is still that card.
        PersonInfo personInfo = game.personCenter.getPerson(cardInfo.person);

        if (personInfo == null) {
            L.ERROR("CreateCard. CardInfo.index=" + cardInfo.index + " personInfo=null");
            return;
        }
        createViewCard(cardInfo, personInfo);
        clearActions();
        setPosition(getPos0().x, getPos0().y);
        setRotation(0);
        angle = 0;
        screen.getLabelQuest().setVisible(true);
        screen.getLabelQuest().addAction(Actions.sequence(Actions.moveBy(0, 30), Actions.parallel(Actions.fadeIn(0.25f), Actions.moveBy(0, -30, 0.25f))));
        getLabelPerson().addAction(Actions.fadeIn(0.25f));
        getLabelDesc().addAction(Actions.fadeIn(0.25f));
        screen.iconsGroup.showIcon();
        for (int i = 0; i < screen.cardsDeckArray.size; i++) {
            screen.cardsDeckArray.get(i).getColor().a = 1;
            screen.cardsDeckArray.get(i).setVisible(true);
        }
        screen.categoriesGroup.show();
        screen.playerPanelGroup.addAction(Actions.fadeIn(0));
        screen.buffsGroup.addAction(Actions.fadeIn(0));
        screen.categoriesGroup.addAction(Actions.fadeIn(0));
        screen.deathBlackImage.setVisible(false);
        // Money, type, categories and buffs go back to the values saved at the start of preFinish,
        // undoing the answer's effects and the money lost on death.
        MainClass.money = slMoney;
        type_card = slTypeCard;
        screen.categoriesGroup.setCategoryValue(slCategory);
        int i = 0;
        // Buffs are written back by position into the buff list.
        for (int buff : slBuffs) {
            screen.buffsGroup.getBuffsArray().get(i).setValue(buff);
            i++;
        }
        // The category arrows are rebuilt from the restored buffs.
        screen.categoriesGroup.setCategoryBuffArrow(screen.buffsGroup.getCategoryBuffsValue());
    }

    public Label getLabelV1() {
        return labelV1;
    }

    public Label getLabelV2() {
        return labelV2;
    }

    /**
     * LOAD waits for textures, FLIP runs the turn, GAME takes input and previews answers, and NONE
     * only runs actions.
     */
    public enum STATE_CARD{GAME, FLIP, NONE, LOAD}
    /**
     * SIMPLE and CARD_TO_DEATH share the plain face, WHITE_CARD comes from marks 2 to 4, and only
     * preDeath sets DEATH.
     */
    public enum TYPE_CARD{SIMPLE, CARD_TO_DEATH, WHITE_CARD, DEATH}
}
