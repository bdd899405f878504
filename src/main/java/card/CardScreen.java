/*
 * Runs one card at a time through its life. setCardInfo takes a card from the deck, runs its set
 * events and preloads its person's faces. act then moves through states: LOAD waits for assets,
 * FLIP turns the stage camera 180 degrees about Y, and GAME eases the tilt and shows the answer
 * for that side. On release, resolveSwipe saves a snapshot for reviveCard, runs the end events,
 * applies category and buff changes, and after 0.2 s either calls die or finishes the card and
 * picks the next. Event strings are parsed by checkEvent, which changes the stage, static Game
 * fields, preferences and the card itself.
 */
package card;

import app.business.HelpMenu;
import app.business.ShopScreen;
import app.hud.CategoryPanel.CategoryBar;
import app.hud.Inventory.InventoryItem;
import app.hud.MenuItem;
import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager.Font;
import cards.reigns.mafia.Manager.GameState;
import cards.reigns.mafia.Manager.SoundEffect;
import cards.reigns.mafia.Utility.PersonInfo;

import core.CardInfo;
import core.Config;
import core.FaceInfo;
import core.Log;

import java.util.Arrays;
import java.util.Random;

import l0.i;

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

// Текущая карта: отображение, переворот и обработка выбора игрока
public class CardScreen extends CardActor {

    /**
     * Current card, or null when setCardInfo was given null. The Tax, RewardMan, GlowCard and
     * setNextCard events rewrite its fields in place.
     */
    public CardInfo card;
    /**
     * Found from card.person in setCardInfo. Its voice is played on swipe and on entering GAME,
     * and its faceInfoArray is checked in LOAD.
     */
    public PersonInfo person;
    // спрайт по скину карты, рисуется до середины переворота
    public Sprite faceSprite;
    /**
     * Picks the branch act runs each frame. die assigns FLIP here directly and does not call
     * setViewState, so the death card flips without the FLIP setup: no createCard, no eventFlip
     * and no label text.
     */
    public ViewState viewState = ViewState.NONE;   // состояние карты
    /**
     * Degrees turned so far, from 0 up to exactly 180. It is clamped in act, and draw switches
     * from faceSprite to the back sprite at 87.
     */
    public float flipAngle;   // текущий угол переворота
    /**
     * Net number of 0.0151 camera steps taken along the view direction: one forward per frame in
     * the first half of the flip and one back per frame in the second. At 180 degrees any leftover
     * steps are undone, so the camera returns to its starting distance.
     */
    public float flipProgress;   // смещение камеры во время переворота
    /**
     * Set in setCardInfo to true only when no stage timers are running. die uses it to choose
     * between showing timerShade and sending StopAllTimer. The timer events clear it.
     */
    public boolean timerActive;
    /**
     * Set from card.mark when the FLIP state is entered and set to DEATH by die. resolveSwipe and
     * updateVariants branch on it.
     */
    public CardMode cardMode = CardMode.SIMPLE;     // тип карты
    /**
     * Tilt in degrees set by dragTo. updateAngle eases the rotation toward it, and onRelease
     * compares it with swipeThreshold. Positive values come from dragging toward negative x.
     */
    public float targetAngle; //угол для плавного поворота карты при взаимодействии

    // сохранение данных перед выбором (для метода reviveCard())
    public int savedScore;
    /**
     * Mode before the swipe, put back by reviveCard. It is needed because die switches cardMode to
     * DEATH.
     */
    public CardMode savedCardMode;
    /**
     * Replaced in resolveSwipe by the array that inventory.getBuffs returns. reviveCard writes
     * element i back into inventory item i.
     */
    public int[] savedBuffs = new int[4];
    /**
     * Game state at swipe time. die sets it to DEATH, and reviveCard restores it.
     */
    public GameState savedGameState;

    // варианты ответа на карте
    public final Label variant1Label;
    /**
     * Shown when the rotation is below -2.5 and positioned from the left edge. Both labels share
     * one style and are 350 tall.
     */
    public final Label variant2Label;

    /**
     * Back faces drawn in the second half of a flip: cardSprite for SIMPLE, whiteCardSprite for
     * WHITE_CARD and deathCardSprite for DEATH.
     */
    public final Sprite cardSprite;
    public final Sprite whiteCardSprite;
    public final Sprite deathCardSprite;
    /**
     * Dark nine-patch behind the visible answer. updateVariants grows it downward from the card's
     * top edge and shrinks it back.
     */
    public final Image variantPanel;

    // имена лиц, которые выгружаются, если не нужны текущей карте
    public final static Array<String> pendingEvents = new Array<>();
    /**
     * Tilt in degrees beyond which a release counts as a choice. updateVariants uses the same 2.5
     * as a literal to show the labels.
     */
    public final float swipeThreshold = 2.5f;
    /**
     * Distinct face region names of the current person, filled by preloadFaces. fireDeferredEvents
     * keeps any pending face that appears here.
     */
    public final Array<String> faceNames = new Array<>();
    /**
     * Holds the rightSwipe value of the last choice. finishCard reads it to pick indexVisor1 and
     * genry1 when true, or indexVisor2 and genry2 when false.
     */
    public boolean leftVariant;
    /**
     * Bar amounts taken just before a choice is applied. reviveCard feeds them to
     * increaseCategories. The array holds four values, one per bar.
     */
    public final int[] categoryValues = new int[4];
    /**
     * LastCard, ActiveGenry, Genry, ArchPlot and setNextCard are stored here when checkEvent gets
     * slReward true. The list is cleared at each swipe and replayed by finishCard with slReward
     * false.
     */
    public final Array<String> deferredEvents = new Array<>(); // события, выполняемые при завершении карты
    /**
     * True only while finishCard replays deferredEvents. The Genry case reads it so that it does
     * not set a new card during a finish.
     */
    private boolean finishing;
    public final GameStage stage;
    public final Game game;
    /**
     * Last x passed to dragTo. It is not used to compute the tilt after that call.
     */
    public float dragX;
    /**
     * Set by the Tax event and cleared by setCardInfo. A zero category then produces the
     * "Death-Tax" text key instead of "Death-<index>-0".
     */
    public boolean taxed = false;
    /**
     * Counts cards finished under the HEALTH$50 or DEFAULT_2 skin and wraps to 0 at 5. Any other
     * skin resets it to 0.
     */
    public int healthCoverCount;
    /**
     * True when this swipe changed at least one category while oracle charges remain and the skin
     * is not ORACLE. finishCard then spends one charge.
     */
    public boolean categoriesChanged;

    /**
     * Builds the two hidden answer labels, the three back sprites and the answer panel. All three
     * back sprites use units in which the card's height is 1 and its width is its aspect ratio.
     * Example: a 600×900 card gives drawScale 0.667, x = -0.333 and y = -0.5 + 0.089, which is 80
     * pixels above centre.
     */
    public CardScreen(Game game, GameStage stage) {
        super(game);
        this.stage = stage;
        this.game = game;
        Label.LabelStyle labStyle = new Label.LabelStyle(game.manager.getFont(Font.ROBOTO65),
                new Color(244f / 255f, 235f / 255f, 201f / 255f, 1));    // стиль текста для варианта ответа на карте

        // вариант при наклоне карты в положительную сторону
        variant1Label = new Label("Variant1", labStyle);
        // Text is scaled by the global UI scale times 1.3. Wrapping inside a width 80 less than
        // the card lets long answers grow taller, and updateVariants sizes the panel from that
        // height.
        variant1Label.setFontScale(Log.getScale() * 1.3f);
        variant1Label.setWrap(true);
        variant1Label.setSize(getWidth() - 80, 350);
        variant1Label.setAlignment(Align.right);
        variant1Label.setVisible(false);

        // вариант при наклоне карты в отрицательную сторону
        variant2Label = new Label("Variant2", labStyle);
        variant2Label.setFontScale(Log.getScale() * 1.3f);
        variant2Label.setWrap(true);
        variant2Label.setSize(getWidth() - 80, 350);
        variant2Label.setAlignment(Align.left);
        variant2Label.setVisible(false);

        // обычная карта
        float drawScale = getWidth() / getHeight();
        // The back sprites are mirrored horizontally, unlike faceSprite, which is drawn in the
        // first half of the flip.
        this.cardSprite = new Sprite(game.manager.getRegion("Card"));
        this.cardSprite.flip(true, false);
        this.cardSprite.setSize(drawScale, 1);
        this.cardSprite.setPosition(-drawScale / 2f, -0.5f + (80f / getHeight()));

        // белая карта
        this.whiteCardSprite = new Sprite(game.manager.getRegion("CardWhite"));
        this.whiteCardSprite.flip(true, false);
        this.whiteCardSprite.setSize(drawScale, 1);
        this.whiteCardSprite.setPosition(-drawScale / 2f, -0.5f + (80f / getHeight()));

        // карта смерти
        this.deathCardSprite = new Sprite(game.manager.getRegion("CardDeath"));
        this.deathCardSprite.flip(true, false);
        this.deathCardSprite.setSize(drawScale, 1);
        this.deathCardSprite.setPosition(-drawScale / 2f, -0.5f + (80f / getHeight()));

        // Builds the front sprite from the skin current at construction time. initFaceSprite must
        // be called again to follow a skin change.
        this.initFaceSprite();

        // затемнённая панель под текстом варианта ответа
        this.variantPanel = new Image(new NinePatch(game.manager.getRegion("CardPanelVariant"), 65, 65, 65, 2));
        this.variantPanel.setVisible(false);
        this.variantPanel.setSize(this.getWidth(), 70);
        this.variantPanel.setPosition(0, this.getHeight() - this.variantPanel.getHeight());
        this.variantPanel.setColor(0, 0, 0, 0.62f);

        // The panel is a child actor, so it moves and rotates with the card. The labels are not
        // added here and are placed in stage coordinates by updateAngle.
        this.addActor(this.variantPanel);
    }

    public void loadCard() {
        // Only the "main" chapter has a default other than -1. The index is read from the
        // "indexCard" preference that saveIndex writes.
        Log.info("Card load:" + Game.chapter + "season=" + Game.season);
        CardInfo cardInfo;
        if (Game.chapter.equals("main")) {
            // без сохранённой карты в первом сезоне берётся карта 633
            int defaultIndex = (Game.season == 1) && (Game.episode == 0)
                    ? 633 : (-1);
            // A saved index always wins. 633 is used only when nothing is saved and the game is at
            // season 1, episode 0.
            int cardIndex = game.manager.prefs.getInt("indexCard", defaultIndex);
            cardInfo = this.game.deck.getCard(cardIndex);
        } else {
            cardInfo = this.game.deck.getCard(game.manager.prefs.getInt("indexCard", -1));
        }

        // setCardInfo also accepts null, stores it and returns early.
        this.setCardInfo(cardInfo);

    }

    //  предзагрузка всех лиц персонажа карты
    public final void preloadFaces() {
        // Cleared first so that the list describes only the new card's person. fireDeferredEvents
        // depends on that.
        this.faceNames.clear();
        Array<FaceInfo> faceInfoArray = this.game.persons.findPerson(this.card.person).faceInfoArray;

        if (faceInfoArray != null) {
            // A linear scan removes duplicate region names. Example: regions [a, b, a] give
            // faceNames [a, b], so each face is requested once.
            for (FaceInfo faceInfo : new Array.ArrayIterable<>(faceInfoArray)) {
                int j = 0;
                while (j < faceNames.size && !faceNames.get(j).equals(faceInfo.nameRegion)) {
                    j++;
                }
                if (j == faceNames.size) {   // такого имени ещё нет в списке
                    faceNames.add(faceInfo.nameRegion);
                }
            }
        }

        // Only starts loading. The LOAD state polls updateLoading and areLoaded before it lets the
        // card flip.
        for (int i = 0; i < faceNames.size; i++) {
            this.game.manager.loadFace(faceNames.get(i));
        }
    }

    // подготовка смерти героя: показ карты смерти
    public final void die(String quest, int categoryType) {
        // Prepares the death card. The HUD is cleared, the balance is cut, the card is centred,
        // and the FLIP state is started directly.
        Log.info("preDeath=" + quest + " type=" + categoryType + " slShow=" + timerActive);
        // When the card was set with no timers running, the timer shade is shown. Otherwise every
        // running timer is cancelled through the StopAllTimer event.
        if (timerActive) {
            stage.timerShade.setVisible(true);
        } else {
            checkEvent("StopAllTimer", false);
        }
        this.game.manager.stopMusic();
        this.game.manager.setGameState(GameState.DEATH);
        this.stage.shade.setVisible(true);  //включить затемнение экрана
        this.stage.eventScreen.getColor().a = 0;  //скрыть задний фон
        this.stage.menu.hideMenu();
        this.stage.moneyPanel.hideMoneyPanel();
        this.setGlow(-1);
        this.stage.inventory.hideInventory();
        // Bars are set to zero for the death screen. reviveCard rebuilds them from categoryValues.
        this.stage.categories.setCategoryValues(0, 0, 0, 0);
        // Integer arithmetic truncates. Example: a balance of 1000 with deathPenalty 30 gives
        // changeBalance(-300).
        this.stage.moneyPanel.changeBalance(-Game.balance * Config.deathPenalty / 100);
        // The quest argument is passed through getText. The callers that pass getCardText output
        // therefore hand an already-resolved string to a second lookup.
        this.setDeath(game.manager.getText(quest), categoryType);
        // Running move and rotate actions are dropped, so the card snaps to its home spot with no
        // tilt.
        this.clearActions();
        this.setPosition(this.getHomePosition().x, this.getHomePosition().y);
        this.setRotation(0);
        this.targetAngle = 0;
        // DEATH must be set before the flip: draw picks deathCardSprite from it after 87 degrees,
        // and act fades out the HUD when the flip ends.
        this.cardMode = CardMode.DEATH;
        this.viewState = ViewState.FLIP;
    }

    //при смахивании карты в сторону
    public void resolveSwipe(boolean rightSwipe) {
        // When any of these gold or money values passes its limit, i.a.j() is called before the
        // swipe is handled.
        if (game.manager.walletPrefs.getInt("Gold", 35) > 356789 || Game.gold > 356788
                || Game.balance > 312456788
                || game.manager.prefs.getInt("Money", 0) > 312456789) {
            i.a.j();
        }

        // Captured first because the branches below change cardMode.
        CardMode currentCardMode = this.cardMode;
        //для смерти всего 1 вариант ответа.
        if (currentCardMode == CardMode.DEATH) {
            // The death card has a single outcome. onDeath records the life, then a fade either
            // restarts the chapter (episode above 0) or returns to the main menu for a new life.
            Log.info("Обработка откидывания карты смерти");
            // звук сброса карты
            this.game.manager.playSound(SoundEffect.dropCard);
            //скрыть отображение карты
            this.setVisible(false);
            this.setViewState(ViewState.NONE);
            this.onDeath();

            // From episode 1 on, the chapter restarts after an interstitial, unless ads are
            // disabled.
            if (Game.episode > 0) {
                Game.fade(0.8f, 0.5f, 0.3f,
                        null,
                        () -> {
                            cardMode = CardMode.SIMPLE;
                            if (!Game.adsDisabled) {
                                Game.ads.showInterstitial(0, 0);
                            }
                            game.restartChapter(true);
                        }, () -> {
                        });
            } else {
                // At episode 0 the main menu is shown mid-fade. The last callback puts the HUD
                // back and starts a new life.
                Game.fade(0.8f, 0.5f, 0.3f,
                        null,
                        () -> game.mainMenu.setVisible(true),
                        () -> {
                            cardMode = CardMode.SIMPLE;
                            if (!Game.adsDisabled) {
                                Game.ads.showInterstitial(0, 0);
                            }
                            // Zero-length fade-ins restore the alpha that the end of the death
                            // flip faded out.
                            this.stage.moneyPanel.addAction(Actions.fadeIn(0.0f));
                            this.stage.inventory.addAction(Actions.fadeIn(0.0f));
                            this.stage.categories.addAction(Actions.fadeIn(0.0f));

                            stage.shade.setVisible(false);
                            game.mainMenu.startNewLife();
                        });
            }
        } else {
            // звук сброса карты
            this.game.manager.playSound(SoundEffect.dropCard);
            //скрыть отображение карты
            this.setVisible(false);
            // setViewState(NONE) also locks input through Game.setLocked(true) until the next card
            // reaches GAME.
            this.setViewState(ViewState.NONE);
            //воспроизвести голос персонажа
            this.game.manager.playVoice(this.person.voice);
            //скрыть индикаторы изменения категорий
            stage.categories.hideCircles();
            // скрыть предпросмотр бафов инвентаря
            stage.inventory.hideBuffPreview();
            //скрыть варианты ответа и панель под ними
            this.variant1Label.setVisible(false);
            this.variant2Label.setVisible(false);
            // The panel is collapsed to zero height at the top edge, so the next card starts with
            // no panel visible.
            this.variantPanel.setHeight(0.0f);
            this.variantPanel.setY(getHeight());
            this.variantPanel.setVisible(false);

            // текст вопроса исчезает со сдвигом и возвращается на место
            this.stage.getQuestLabel().addAction(
                    Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeOut(0.19f),
                                    Actions.moveBy(
                                            0,
                                            -30,
                                            0.19f
                                    )
                            ),
                            Actions.moveBy(0, 30)
                    )
            );

            // Example: a right swipe gives angle 20 and offsetX = +screenWidth/2. Style 0 then
            // rotates to 60 degrees and moves 0.65 screen widths in 0.3 s.
            int angle = 20 * (rightSwipe ? 1 : -1);
            float offsetX = (Game.screenWidth / 2f) * (rightSwipe ? 1 : -1);


            Random r = new Random();
            RotateToAction rotateAction = null;
            MoveByAction moveAction = null;
            // One of two fling styles is picked at random. Style 0 is shorter (0.3 s), moves
            // farther and turns less; style 1 is longer (0.4 s).
            switch (r.nextInt(2)) {
                case 0:
                    rotateAction = Actions.rotateTo(angle * 3f, 0.3f);
                    moveAction = Actions.moveBy(offsetX * 1.3f, 0, 0.3f);
                    break;
                case 1:
                    rotateAction = Actions.rotateTo(angle * 3.5f, 0.4f);
                    moveAction = Actions.moveBy(offsetX, 0, 0.4f);
                    break;
            }
            // A separate copy of the card flies away from this card's exact position and rotation
            // and hides itself when done. This actor stays hidden and is reused for the next card.
            this.stage.flyingCard.setVisible(true);

            this.stage.flyingCard.createCard(this.card, this.game.persons.findPerson(this.card.person));
            this.stage.flyingCard.getPortrait().getColor().a = 1;
            this.stage.flyingCard.getFrame().getColor().a = 1;

            this.stage.flyingCard.setPosition(this.getX(), this.getY());
            this.stage.flyingCard.setRotation(this.getRotation());

            this.stage.flyingCard.addAction(
                    Actions.sequence(Actions.parallel(rotateAction, moveAction),
                            Actions.visible(false)));

            // Snapshot taken before any change below, so reviveCard can undo this choice.
            for (int i = 0; i < stage.categories.getCategoryBars().size; i++) {
                categoryValues[i] = stage.categories.getCategoryBars().get(i).getAmount();
            }
            // Saved before the end events run, because Pledge and Money can change the balance.
            savedScore = Game.balance;

            // Cleared so that only this swipe's deferred events are replayed by finishCard.
            deferredEvents.clear();
            savedBuffs = this.stage.inventory.getBuffs();
            savedCardMode = this.cardMode;
            savedGameState = this.game.manager.gameState;
            // rightSwipe is true when targetAngle passed +2.5. variant1Label shows at that same
            // tilt.
            leftVariant = rightSwipe;

            // slReward true defers the five listed event kinds and runs the rest now. Example:
            // "setNextCard=12" is stored, so indexVisor does not change until finishCard.
            checkEvents(card.eventEnd, true);
            if (rightSwipe) {
                checkEvents(card.eventEndLeft, true);
            } else {
                checkEvents(card.eventEndRight, true);
            }
            Log.info("save temp: "
                    + " categories=" + Arrays.toString(categoryValues) +
                    " buffs=" + Arrays.toString(savedBuffs) +
                    " typeCard=" + savedCardMode +
                    " slEvents=" + deferredEvents);

            // healthCoverCount reaches 4 on the fifth card in a row, because finishCard raises it
            // only after this step and wraps it at 5. Example: counts 0 to 3 for four cards, 4 on
            // the fifth swipe (boost), then finishCard sets 5 and resets it to 0.
            Log.info("healthCoverCount=" + healthCoverCount);
            // каждая пятая карта со скином здоровья поднимает самую низкую категорию
            if (
                    Game.cardSkin.equals(ShopScreen.CardBgType.HEALTH$50.toString())
                            || Game.cardSkin.equals(ShopScreen.CardBgType.DEFAULT_2.toString())
            ) {
                // Finds the lowest bar with a strict less-than starting from 100. Ties pick the
                // first bar, and if every bar is 100 or more, bar 0 is chosen.
                if (healthCoverCount >= 4) {
                    int amount = 100;
                    int categoryNumber = 0;
                    for (int i = 0; i < stage.categories.getCategoryBars().size; i++) {
                        if (stage.categories.getCategoryBars().get(i).getAmount() < amount) {
                            amount = stage.categories.getCategoryBars().get(i).getAmount();
                            categoryNumber = i;
                        }
                    }
                    int healthValue = 0;

                    int[] categories = new int[4];
                    // HEALTH$50 adds 30 to that bar and DEFAULT_2 adds 6. positionMarker shows
                    // which bar received the boost.
                    if (Game.cardSkin.equals(ShopScreen.CardBgType.HEALTH$50.toString())) {
                        healthValue = 30;
                        stage.categories.positionMarker(ShopScreen.CardBgType.HEALTH$50, categoryNumber);
                    } else {
                        healthValue = 6;
                        stage.categories.positionMarker(ShopScreen.CardBgType.DEFAULT_2, categoryNumber);
                    }
                    categories[categoryNumber] = healthValue;

                    stage.categories.addCategoryValues(false, categories);
                }
            }

            // бонусы инвентаря к категориям
            stage.categories.addCategoryValues(false, stage.inventory.getCategoryBonus());

            //изменение категории
            int valueCount = card.parameters.length / 2;
            int[] categories = new int[valueCount];

            for (int i = 0; i < valueCount; i++) {
                //выбор пользователем параметров и изменение параметров категории
                categories[i] +=
                        card.parameters[(rightSwipe ? 0 : valueCount) + i] * Config.parameterScale;
            }
            stage.categories.addCategoryValues(true, categories);

            // Recomputed every swipe. It is true only if oracle charges remain, the skin is not
            // ORACLE and some delta is nonzero.
            categoriesChanged = false;
            if (stage.categories.getOracleAmount() > 0 && !Game.cardSkin.equals(ShopScreen.CardBgType.ORACLE.toString())) {
                for (int i = 0; i < valueCount; i++) {
                    if (categories[i] != 0) {
                        categoriesChanged = true;
                        break;
                    }
                }
            }

            // The outcome is checked 0.2 s later, after the category changes above. The order is:
            // a CARD_TO_DEATH card dies, then any empty bar dies, and otherwise the game moves on.
            addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(() -> {
                int sectorWithZero;
                String deathType;
                if (cardMode == CardMode.CARD_TO_DEATH) { //карта, ведущая к смерти
                    timerActive = false;
                    die(game.manager.getCardText(card.quest), 4);
                    Log.info("Death from Card(Death)");
                } else if ((sectorWithZero = stage.categories.findEmptyCategory()) != -1) {
                    if (taxed) {
                        deathType = "Death-Tax";
                    } else {
                        deathType = "Death-" + sectorWithZero + "-0";
                    }
                    die(deathType, sectorWithZero);
                    Log.info("Death from category=" + sectorWithZero + " show second life+++++++++++++++++");

                } else {
                    this.stage.business.onTurn();
                    // The chosen answer's four buffs are taken from card.buffs: indices 0 to 3 for
                    // a right swipe and 4 to 7 otherwise.
                    int[] newBuffs = new int[4];
                    for (int i = 0; i < 4; i++) {
                        newBuffs[i] = card.buffs[rightSwipe ? i : 4 + i];
                    }
                    //добавление бафов
                    this.stage.inventory.addBuffs(newBuffs);

                    // finishCard must run before the next card is set, because it reads the
                    // current card and leftVariant, and before the next index is read, because a
                    // deferred setNextCard event changes it.
                    finishCard();
                    // The visor index is read only after finishCard, so a deferred setNextCard
                    // value takes effect. A scene found for it is shown and the deck's next card
                    // is set. Otherwise the index names a card directly.
                    int indexVisor = rightSwipe ? card.indexVisor1 : card.indexVisor2;
                    String visor = game.deck.getScene(indexVisor);
                    if (visor != null) {
                        setCardInfo(game.deck.nextCard());
                        stage.scenes.showScene(visor);
                    } else {
                        CardInfo card = game.deck.getCard(indexVisor);
                        // A missing card logs an error and returns before stage.save. No new card
                        // is set, and the view stays in NONE.
                        if (card == null) {
                            Log.error(" CARD INFO=null");
                            return;
                        }
                        // A mark-1 card kills at once, with no flip. setCardInfo is skipped, so it
                        // is never shown as a normal card.
                        if (card.mark == 1) {
                            timerActive = false;
                            die(game.manager.getCardText(card.quest), 4);
                            return;
                        }
                        setCardInfo(card);
                        // LOAD waits until the new person's faces are loaded, then starts the
                        // flip.
                        setViewState(ViewState.LOAD);
                    }
                    stage.save();
                }
            })));
        }
    }

    //  когда свайп отменен, возвращаем карту к центру экрана
    public final void resetRotation() {
        // Called when the tilt stays within the threshold. Clearing actions stops any move in
        // progress, and the card returns home over 0.1 s.
        this.targetAngle = 0;
        this.clearActions();

        this.addAction(
                Actions.parallel(
                        Actions.moveTo(getHomePosition().x, getHomePosition().y, 0.1f),
                        Actions.rotateTo(0, 0.1f)
                )
        );
    }

    // сохранение индекса текущей карты
    public void saveIndex() {
        // loadCard reads this key to resume the same card.
        game.manager.prefs.putInt("indexCard", card.index);
    }

    //вызвать 2 жизнь
    public void reviveCard() {
        // Undoes a death using the snapshot from resolveSwipe: game state, card visuals, HUD,
        // balance, card mode, bars and buffs.
        Log.info("secondLife");
        this.stage.timerShade.setVisible(false);
        this.game.manager.setGameState(savedGameState);
        this.stage.eventScreen.getColor().a = 1;
        // Without the person the card cannot be rebuilt. The method logs and returns, leaving
        // every other value as die left it.
        PersonInfo p = game.persons.findPerson(card.person);
        if (p != null) {
            createCard(card, p);
        } else {
            Log.error("CreateCard. CardInfo.index=" + card.index + " personInfo=null");
            return;
        }

        this.clearActions();
        this.setPosition(getHomePosition().x, getHomePosition().y);  //центр экрана
        this.setRotation(0);
        this.targetAngle = 0;

        // The label is moved up 30 and then slides down while it fades in, like the entry into
        // GAME.
        this.stage.getQuestLabel().setVisible(true);

        this.stage.getQuestLabel().addAction(
                Actions.sequence(
                        Actions.moveBy(0, 30),
                        Actions.parallel(
                                Actions.fadeIn(0.25f),
                                Actions.moveBy(0, -30, 0.25f))
                ));

        this.getFrame().addAction(Actions.fadeIn(0.25f));
        this.getPortrait().addAction(Actions.fadeIn(0.25f));
        this.stage.menu.showMenu();
        // Markers hidden when the death card flipped are shown again at full alpha.
        for (int i = 0; i < stage.markers.size; i++) {
            stage.markers.get(i).getColor().a = 1;
            stage.markers.get(i).setVisible(true);
        }
        this.stage.categories.restoreCategories();
        this.stage.moneyPanel.addAction(Actions.fadeIn(0.0f));
        this.stage.inventory.addAction(Actions.fadeIn(0.0f));
        this.stage.categories.addAction(Actions.fadeIn(0.0f));

        this.stage.shade.setVisible(false);

        // Restoring the saved balance also removes the death penalty taken by die.
        Game.balance = savedScore;
        cardMode = savedCardMode;

        // Feeds the pre-swipe bar amounts back to the bars that die set to zero.
        stage.categories.increaseCategories(categoryValues);

        int infIndex = 0;
        // Buffs are written back by position, so savedBuffs[i] goes to inventory item i.
        for (int buff : savedBuffs) {
            ((InventoryItem) this.stage.inventory.getItems().get(infIndex)).setAmount(buff);
            infIndex++;
        }
        this.stage.categories.setCategoryValues(this.stage.inventory.getCategoryBonus());
    }

    // смена состояния отображения карты
    public void setViewState(ViewState viewState) {
        // Locks input for every state. Only GAME for a non-death card unlocks it again.
        String log = "setState_card=" + viewState;
        Log.info(log);

        this.viewState = viewState;

        Game.setLocked(true);

        switch (viewState) {
            case GAME: {
                // выгрузка лиц, не нужных текущей карте
                fireDeferredEvents();

                // The death card keeps input locked and skips the quest label animation and the
                // intro voice.
                if (cardMode == CardMode.DEATH) {
                    Game.setLocked(true);
                } else {
                    Game.setLocked(false);
                    this.stage.getQuestLabel().addAction(
                            Actions.sequence(
                                    Actions.moveBy(0, 30),
                                    Actions.parallel(
                                            Actions.fadeIn(0.25f),
                                            Actions.moveBy(0, -30, 0.25f)
                                    )
                            ));
                    this.game.manager.playIntroVoice(this.person.voice);
                }
                this.getFrame().addAction(Actions.fadeIn(0.25f));
                this.getPortrait().addAction(Actions.fadeIn(0.25f));
                this.setVisible(true);
                break;
            }
            // Entering FLIP rebuilds the card for its person, runs its flip events at once, resets
            // position and tilt, and sets the text and mode. Without a person it logs and returns,
            // and the state is still FLIP.
            case FLIP: {
                PersonInfo p = this.game.persons.findPerson(card.person);
                if (p != null) {
                    Log.info("cheeck event Flip");
                    // Flip events run with slReward false, so even the deferrable kinds apply now.
                    checkEvents(this.card.eventFlip, false);
                    this.createCard(this.card, p);
                } else {
                    Log.error("CreateCard. CardInfo.index=" + card.index + " personInfo=null");
                    return;
                }
                this.clearActions();
                // центр экрана
                this.setPosition(this.getHomePosition().x, this.getHomePosition().y);
                this.setRotation(0.0f);
                this.targetAngle = 0.0f;
                this.stage.getQuestLabel().setVisible(false);
                this.stage.getQuestLabel().setText(game.manager.getCardText(card.quest));

                // Mark 0 is SIMPLE with the quest shown now, mark 1 is CARD_TO_DEATH, and marks 2
                // to 4 are WHITE_CARD. Other marks keep the previous mode. Example: a Tax event in
                // eventSet sets mark 2, so the tax card flips as a white card.
                switch (card.mark) {
                    case 0:
                        this.cardMode = CardMode.SIMPLE;
                        this.stage.getQuestLabel().setVisible(true);
                        break;
                    case 1:
                        this.cardMode = CardMode.CARD_TO_DEATH;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        this.cardMode = CardMode.WHITE_CARD;
                }

                // Each answer is resolved through getCardText. RewardMan events may have replaced
                // these fields with resolved text.
                this.variant1Label.setText(game.manager.getCardText(card.variant1));
                this.variant2Label.setText(game.manager.getCardText(card.variant2));
                // звук открытия карты
                this.game.manager.playSound(SoundEffect.swapCard);
                break;
            }
            default:
                break;
        }
    }

    // выгрузка лиц, которых нет среди лиц текущей карты
    public final void fireDeferredEvents() {
        // Unloads each pending face name that is absent from faceNames. Example: pending [a, c]
        // and faceNames [a, b] unload only c. The pending list is not cleared here.
        for (int i = 0; i < pendingEvents.size; i++) {
            boolean used = false;
            for (int j = 0; j < faceNames.size; j++) {
                if (pendingEvents.get(i).equals(faceNames.get(j))) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                game.manager.unloadFace(pendingEvents.get(i));
            }
        }
    }

    /**
     * Runs once per frame and dispatches on viewState. GAME and the default state also run the
     * actor's actions. FLIP and LOAD do not, so queued actions wait until the state changes.
     */
    @Override
    public void act(float delta) {
        switch (viewState) {
            case GAME: {
                super.act(delta);
                updateAngle();
                updateVariants();
                break;
            }
            case FLIP: {
                // This frame's turn is i.b.e() times 400 degrees. It is clamped so that flipAngle
                // lands exactly on 180. Example: at 170 with a computed 15, speed becomes 10.
                float speed = i.b.e() * 400.0f;
                Vector3 camAxis = new Vector3();
                Vector3 v = new Vector3();

                if (this.flipAngle + speed > 180.0f) {
                    speed = 180.0f - this.flipAngle;
                }

                // The camera moves forward during the first 90 degrees and back after them, one
                // step per frame with a positive speed.
                if (this.flipAngle < 90.0f) {
                    if (speed > 0.0f) {
                        this.stage.camera.translate(v.set(this.stage.camera.direction).scl(0.0151f));
                        this.flipProgress += 1.0f;
                    }
                } else if (speed > 0.0f) {
                    this.stage.camera.translate(v.set(this.stage.camera.direction).scl(-0.0151f));
                    this.flipProgress -= 1.0f;
                }

                // This branch runs one frame after flipAngle reached 180. Leftover steps are
                // undone, then rotating by +flipAngle cancels the -speed turns, so the camera ends
                // where it began.
                if (this.flipAngle >= 180.0f) {
                    while (flipProgress > 0.0f) {
                        this.stage.camera.translate(v.set(this.stage.camera.direction).scl(-0.0151f));
                        this.flipProgress -= 1.0f;
                    }

                    while (flipProgress < 0.0f) {
                        this.stage.camera.translate(v.set(this.stage.camera.direction).scl(0.0151f));
                        this.flipProgress += 1.0f;
                    }

                    this.stage.camera.rotateAround(camAxis, Vector3.Y, this.flipAngle);
                    this.flipAngle = 0.0f;
                    this.flipProgress = 0.0f;
                    // When the death card finishes flipping, the money panel fades over 2 s and
                    // the inventory over 1.5 s. The bars wait 1.5 s, play the death effect, wait 1
                    // s and fade.
                    if (this.cardMode == CardMode.DEATH) {
                        this.stage.moneyPanel.addAction(Actions.fadeOut(2.0f));
                        this.stage.inventory.addAction(Actions.fadeOut(1.5f));
                        this.stage.categories.addAction(
                                Actions.sequence(
                                        Actions.delay(1.5f),
                                        Actions.run(() -> this.stage.categories.playDeathEffect()),
                                        Actions.delay(1.0f),
                                        Actions.fadeOut(0.5f)
                                )
                        );
                        // скрыть метки при открытии карты смерти
                        for (int i = 0; i < this.stage.markers.size; i++) {
                            this.stage.markers.get(i).setVisible(false);
                        }
                    }
                    // GAME starts only after the camera has been restored and both counters are
                    // zero.
                    this.setViewState(ViewState.GAME);
                } else {
                    this.flipAngle += speed;
                    this.stage.camera.rotateAround(camAxis, Vector3.Y, -speed);

                }
                this.stage.camera.update();
                break;
            }
            case LOAD: {
                // Stays in LOAD and retries next frame until the asset queue is done and the
                // person's faces, if any, are all loaded.
                if (game.manager.updateLoading()) {
                    if (person.faceInfoArray == null) {
                        this.setViewState(ViewState.FLIP);
                    } else if (game.manager.areLoaded(person.faceInfoArray)) {
                        this.setViewState(ViewState.FLIP);
                    }
                }
                break;
            }
            default:
                super.act(delta);
        }
    }

    // показ вариантов ответа при наклоне карты
    public final void updateVariants() {
        // The same ±2.5 limit as swipeThreshold decides the shown side: variant1 above +2.5 and
        // variant2 below -2.5. The sound and previews fire only when a label becomes visible.
        if (cardMode != CardMode.DEATH) {
            if (this.getRotation() > 2.5f) {
                if (!variant1Label.isVisible()) {
                    game.manager.playSound(SoundEffect.chooseVariant);
                    this.variant1Label.setVisible(true);
                    // The first half of parameters is previewed on bars 0 and up, with buffs 0 to
                    // 3. This matches what resolveSwipe applies for a right swipe.
                    for (int i = 0; i < card.parameters.length / 2; i++) {
                        stage.categories.showChangeIndicator(i, card.parameters[i]);
                    }
                    //предпросмотр бафов левого варианта
                    stage.inventory.showBuffPreview(new int[]{
                            card.buffs[0],
                            card.buffs[1],
                            card.buffs[2],
                            card.buffs[3]
                    });

                }
            }
            if (this.getRotation() < 2.5f) {
                variant1Label.setVisible(false);
            }
            if (this.getRotation() < -2.5f) {
                if (!variant2Label.isVisible()) {
                    game.manager.playSound(SoundEffect.chooseVariant1);
                    this.variant2Label.setVisible(true);
                    // The second half starts at index 4 and is shifted down by 4, so this assumes
                    // four bars per answer.
                    for (int i = 4; i < card.parameters.length; i++) {
                        stage.categories.showChangeIndicator(i - 4, card.parameters[i]);
                    }

                    //предпросмотр бафов правого варианта
                    stage.inventory.showBuffPreview(new int[]{
                            card.buffs[4],
                            card.buffs[5],
                            card.buffs[6],
                            card.buffs[7]
                    });
                }
            }

            if (this.getRotation() > -2.5f) {
                variant2Label.setVisible(false);
            }

            // Panel target height: prefHeight + 100 when the text is taller than 300, otherwise
            // 400. Example: prefHeight 350 gives 450. From 70, the panel grows 60 per frame (130 …
            // 430, 490, clamped to 450), so it takes 7 frames.
            if (variant1Label.isVisible() || variant2Label.isVisible()) {
                this.variantPanel.setVisible(true);
                Label var1Label = variant1Label.isVisible() ? variant1Label : variant2Label;
                float targetGlowWidth;
                if (300 < var1Label.getPrefHeight()) {
                    targetGlowWidth = 100 + var1Label.getPrefHeight();
                } else {
                    targetGlowWidth = 400;
                }


                if (this.variantPanel.getHeight() < targetGlowWidth) {
                    this.variantPanel.setHeight(this.variantPanel.getHeight() + 60);
                    // y falls as the height grows, keeping the panel's top edge at the card's top.
                    this.variantPanel.setY(this.variantPanel.getY() - 60);
                    if (this.variantPanel.getHeight() > targetGlowWidth) {
                        this.variantPanel.setHeight(targetGlowWidth);
                    }
                    if (this.variantPanel.getY() < getHeight() - targetGlowWidth) {
                        this.variantPanel.setY(getHeight() - targetGlowWidth);
                    }

                }
            }
            if (!variant1Label.isVisible() && !variant2Label.isVisible()) {
                this.stage.categories.hideCircles();
                // скрыть предпросмотр бафов инвентаря
                this.stage.inventory.hideBuffPreview();

                // Shrinks 78 per frame while above 70. Example: 450 goes to 372, 294, 216, 138,
                // 60. Once at or below 70 it is hidden and reset to 70 at the top edge.
                if (this.variantPanel.getHeight() > 70) {
                    this.variantPanel.setHeight(this.variantPanel.getHeight() - 78);
                    this.variantPanel.setY(this.variantPanel.getY() + 78);

                    if (this.variantPanel.getY() > getHeight()) {
                        this.variantPanel.setY(getHeight());
                    }
                } else {
                    if (this.variantPanel.isVisible()) {
                        this.variantPanel.setVisible(false);
                        this.variantPanel.setHeight(70);
                        this.variantPanel.setY(getHeight() - this.variantPanel.getHeight());
                    }
                    this.variantPanel.setVisible(false);
                }
            }
        }
    }

    /**
     * Eases the rotation toward targetAngle by one fifth of the gap each frame, clamped so it
     * never overshoots. Example: 0 toward 10 gives 2, 3.6, 4.88. The step does not use frame time.
     */
    public final void updateAngle() {
        if (this.getRotation() < this.targetAngle) {
            this.setRotation(this.getRotation() + 0.6f * (Math.abs(this.targetAngle - this.getRotation())) / 3.0f);
            if (this.getRotation() > this.targetAngle) {
                this.setRotation(this.targetAngle);
            }
        }

        if (this.getRotation() > this.targetAngle) {
            this.setRotation(this.getRotation() - 0.6f * (Math.abs(this.targetAngle - this.getRotation())) / 3.0f);
            if (this.getRotation() < this.targetAngle) {
                this.setRotation(this.targetAngle);
            }
        }


        // Shifts both labels sideways with the tilt: gap = tan(rotation) × (2.5 × height − label
        // height − 80). Example: height 900 and label 350 give 1820; at 5 degrees tan ≈ 0.0875, so
        // gap ≈ 159 pixels to the left.
        float gap = (float) Math.tan(Math.toRadians(this.getRotation())) *
                (getHeight() * 1.5f + getHeight() - variant1Label.getHeight() - 80);
        // variant1 is right-aligned 80 pixels in from the card's right edge and variant2 sits 80
        // in from the left. Both are aligned to the card's current top.
        variant1Label.setPosition(getHomePosition().x + getWidth() - variant1Label.getWidth() - 80 - gap, getY() + getHeight()
                - variant1Label.getHeight());
        variant2Label.setPosition(getHomePosition().x + 80 - gap, getY() + getHeight()
                - variant2Label.getHeight());
    }

    //проверка выполнения события
    public void checkEvent(String eventNow, boolean slReward) {
        String[] eventArray;

        // Splitting on the first "=" only keeps any further "=" in the value. Example: "Money=500"
        // gives ["Money", "500"]. Names without "=" give a one-element array.
        eventArray = eventNow.split("=", 2);

        Log.info("-->checkEvent: " + eventNow);
        switch (eventArray[0]) {
            case "KillReload":
                showIcon(1);
                this.game.manager.playSound(SoundEffect.reload);
                break;
            case "RateGame":
                // Adds 100 gold and then asks for a rating through the shared rating service.
                Game.gold += 100;
                Game.rating.requestReview();
                break;
            case "DownCategory":
                // Lowers every bar by 60 and shows each bar's skull. UpCategory raises every bar
                // by 50 and hides the skulls.
                this.stage.categories.addCategoryValues(false, -60, -60, -60, -60);
                for (CategoryBar categoryBar : new Array.ArrayIterable<>(this.stage.categories.getCategoryBars())) {
                    categoryBar.getSkull().setVisible(true);
                }
                break;
            case "UpCategory":
                this.stage.categories.addCategoryValues(false, 50, 50, 50, 50);
                for (CategoryBar categoryBar : new Array.ArrayIterable<>(this.stage.categories.getCategoryBars())) {
                    categoryBar.getSkull().setVisible(false);
                }
                break;
            case "IconMoney":
                this.showIcon(2);
                break;
            case "PayTax":
                // Example: taxPercent 20 and taxSum 5000 give changeBalance(-1000). The tax total
                // is then cleared.
                this.stage.moneyPanel.changeBalance(-Config.taxPercent * Game.taxSum / 100);

                Game.taxSum = 0;
                break;
            case "NoPayTax":
                // The debuff is ceil(taxSum / (price × 4)) with a minimum of 1. Example: taxSum
                // 1000 and price 100 give ceil(2.5) = 3, so the third buff gets -3. A zero taxSum
                // still gives -1.
                int amountDeBuff = (int) Math.ceil(Game.taxSum / (HelpMenu.price * 4f));
                if (amountDeBuff < 1) {
                    amountDeBuff = 1;
                }

                Log.info("amountDeBuff=" + amountDeBuff);
                int[] debuffParameters = new int[]{0, 0, -amountDeBuff, 0};
                this.stage.inventory.addBuffs(debuffParameters);
                break;
            case "Pledge":
                // Takes 0.7 per 1000 of balance, truncated. Example: a balance of 50000 subtracts
                // 35. abs makes the amount non-negative even for a negative balance.
                int pledgeMoney = (int) Math.abs(0.7f * (Game.balance / 1000f));
                Log.info("pledgeMoney=" + pledgeMoney);
                this.stage.addMoney(-pledgeMoney);
                break;
            case "RewardManGold":
            case "RewardManMoney":
                // Rewrites the card's own text. The FLIP entry later passes these fields through
                // getCardText.
                card.quest = game.manager.getFormattedText("GoldMan-0", 120);
                card.variant2 = game.manager.getText("WatchAd");
                card.variant1 = game.manager.getText("No");
                break;
            case "SetBankJob":
            case "BankJob":
                // The game state is set before showEvent, so the event screen opens with the
                // matching state.
                this.game.manager.setGameState(GameState.BANK_JOB);
                this.stage.eventScreen.showEvent(Events.EventType.BankJob);
                break;
            case "BankJob2":
                this.game.manager.setGameState(GameState.BANK_JOB2);
                this.stage.eventScreen.showEvent(Events.EventType.BankJob2);
                break;
            case "Chase":
            // The escaped first character makes this key differ from a spelling that starts with a
            // Latin letter. Both spellings lead to the chase.
            case "\u0421haseStart":
                this.game.manager.setGameState(GameState.CHASE);
                this.stage.eventScreen.showEvent(Events.EventType.Chase);
                break;
            case "Newspaper":
                this.stage.eventScreen.showEvent(Events.EventType.Newspaper);
                break;
            case "DefaultMusicAndBg":
                // Returns to the normal state and fades out the event screen, as finishCard does
                // when an answer leads nowhere.
                this.game.manager.setGameState(GameState.game);
                this.stage.eventScreen.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.5f),
                                Actions.visible(false)
                        ));
                break;
            case "FinalGame":
                this.game.finishGame();
                break;
            case "GlowCard":
                // Marks the card. setCardInfo applies glow to cards with progress 1 the next time
                // this card is set.
                this.card.progress = 1;
                break;
            case "TimerReload":
            case "\u0421lockReload":
                showIcon(4);
                this.game.manager.playSound(SoundEffect.clockReload);
                break;
            case "startTimer":
            case "TimerStart":  //запуск события по таймеру
                timerActive = false;
                // The value is "name@number". Example: "TimerStart=Kill@30" calls
                // startTimer("Kill", 30).
                eventArray = eventArray[1].split("@");
                stage.timers.startTimer(eventArray[0], Integer.parseInt(eventArray[1]));

                break;
            case "TimerToSetCard":  //установка следующей карты по таймеру
                timerActive = false;
                // The value is "time;index". Example: "45;120" starts a timer of 45 named
                // "setNextCard=120". StopTimerToSetCard=120 cancels that same name.
                eventArray = eventArray[1].split(";");
                int time = Integer.parseInt(eventArray[0]);
                eventArray[1] = "setNextCard=" + eventArray[1];
                stage.timers.startTimer(eventArray[1], time);

                break;
            case "StopAllTimer":
                stage.timers.cancelAllTimers();
                break;
            case "StopTimerToSetCard":
                stage.timers.cancelTimer("setNextCard=" + eventArray[1]);
                break;
            case "Money":
            case "BankJobReward":
                // A bad number is caught and logged, and the balance is left as it was.
                try {
                    stage.addMoney(Integer.parseInt(eventArray[1]));
                } catch (Exception e) {
                    Log.error("Money Event error=" + eventNow);
                }
                break;
            case "LastCard":
                // When deferred, it hides the markers only in finishCard. When run directly, it
                // hides them all now.
                if (slReward) {
                    deferredEvents.add(eventNow);
                } else {
                    int z = 0;
                    while (true) {
                        if (z < stage.markers.size) {
                            this.stage.markers.get(z).setVisible(false);
                            z++;
                        } else {
                            break;
                        }
                    }
                }
                break;
            case "activeGenry":
            case "ActiveGenry":
                if (slReward) {
                    deferredEvents.add(eventNow);
                } else {
                    // Stores a true preference under the given name. The Genry case reads such
                    // flags, and so does finishCard through genry1 and genry2.
                    game.manager.prefs.putBoolean(eventArray[1], true);
                }
                break;
            case "Kill":
                this.stage.kill();
                break;
            case "Tax":
                // Turns the card into a white tax card. The quest shows the amount due, and the
                // first-half third parameter drops by that amount divided by price × 2, capped at
                // 7. Example: taxSum 10000, percent 20 and price 100 give 2000 / 200 = 10, capped
                // to 7.
                this.card.mark = 2;

                this.card.quest = game.manager.getText("TaxText")
                        + "\n\n"
                        + game.manager.getText("Sum") + " " + (Game.taxSum * Config.taxPercent) / 100 + "$\n";
                int deltaCat = ((Game.taxSum * Config.taxPercent) / 100) / (HelpMenu.price * 2);

                if (deltaCat > 7) {
                    deltaCat = 7;
                }

                if (deltaCat > 0) {
                    this.card.parameters[2] -= deltaCat;
                }

                taxed = true;
                Log.info("deltaCat=" + deltaCat + " helperMenu.price=" + HelpMenu.price + " tax.sum=" + Game.taxSum);

                break;
            case "ShowLabelCat":
                game.tutorial.showCatLabel(game, stage);
                break;
            case "HideLabelCat":
                game.tutorial.hideCatLabel();
                break;
            case "main164":
                // скрытие пунктов меню
                this.stage.menu.items.get(MenuItem.Type.Business.ordinal()).hideItem();

                this.stage.menu.items.get(MenuItem.Type.Shop.ordinal()).hideItem();

                this.stage.menu.items.get(MenuItem.Type.Arch.ordinal()).hideItem();

                this.stage.menu.items.get(MenuItem.Type.Persons.ordinal()).hideItem();

                this.stage.achievements.unlock(0, 0);
                Actor menuItem = this.stage.menu.items.get(MenuItem.Type.Business.ordinal());
                this.game.tutorial.highlight(
                        new Vector2(menuItem.getX() + menuItem.getWidth() / 2, menuItem.getY() + menuItem.getHeight() / 2),
                        new Vector2(menuItem.getWidth() + 40, menuItem.getHeight() + 40),
                        () -> Game.fade(0.15f, 0f, 0.1f,
                                null,
                                this.stage.business.getOpenAction(0),
                                null)
                );

                break;
            case "main777":
                // The hint is anchored at x 1920 on the vertical centre of the first inventory
                // item.
                this.game.hint.setHintText("TrainBuff", "Close", null);
                this.game.hint.showHint(
                        new Vector2(1920,
                                this.stage.inventory.getItems().get(0).getY() + this.stage.inventory.getItems().get(0).getHeight() / 2f),
                        new Vector2(920, 380)
                );
                break;
            case "main633":
                this.game.tutorial.showIntro(stage);
                break;
            case "genry":
            case "Genry":
                // Deferred on end events, so the flag is checked when the card finishes. A set
                // flag removes the card from the deck.
                if (slReward) {
                    deferredEvents.add(eventNow);
                } else {
                    if (this.game.manager.prefs.getBoolean(eventArray[1], false)) {
                        //удалить текущую карту и взять следующую
                        Log.info("genry=" + eventArray[1] + " removeCard=" + this.card.index + " and find next");
                        // The card is dropped. Deferred to finishCard, it is not replaced there,
                        // since the caller of finishCard sets the next card.
                        this.game.deck.removeCard(this.card.index, true);
                        if (!finishing) this.setCardInfo(this.game.deck.nextCard());
                    }

                }
                break;
            case "ShowRewardGold":
            case "AdShowRewardGold":
            case "AdShowRewardMoney":
            case "ShowRewardMoney":
                Game.ads.showRewarded(0);
                break;
            case "ArchPlot":
                if (slReward) {
                    deferredEvents.add(eventNow);
                } else {
                    this.stage.achievements.unlock(0, Integer.parseInt(eventArray[1]));
                }
                break;
            // Listed so that it is accepted without the unknown-event error.
            case "music":
                break;
            case "setNextCard":
                if (slReward) {
                    deferredEvents.add(eventNow);
                } else {
                    // Both answers then lead to the same card index. When deferred, this runs in
                    // finishCard, before resolveSwipe reads indexVisor.
                    this.card.indexVisor1 = Integer.parseInt(eventArray[1]);
                    this.card.indexVisor2 = Integer.parseInt(eventArray[1]);
                }
                break;
            default:
                // Unknown names are only logged.
                Log.error("Ивент не найден:" + eventNow);
                break;
        }

    }

    // выполнение списка событий
    public final void checkEvents(Array<String> events, boolean slDeferFire) {
        // A null list is ignored. Whitespace is stripped from each entry first, so "Money = 500"
        // runs as "Money=500".
        if (events != null) {
            for (String eventName : new Array.ArrayIterable<>(events)) {
                eventName = eventName.replaceAll("\\s", "");
                checkEvent(eventName, slDeferFire);
            }
        }
    }

    // смерть героя: сброс колоды, запись результата и статистики жизни
    public void onDeath() {
        // finishCard runs first, so the death card's deferred events, counters and removal happen
        // before the deck is reset to level 0.
        Log.info("death() leftVariant==" + leftVariant);
        Game.ads.onGameOver();
        finishCard();
        this.game.deck.setLevel(0);
        this.game.deck.resetDeck();
        this.stage.categories.decreaseCategories(50, 50, 50, 50);
        // The record line joins the name, money, marker x and season with ";" and ends with "#".
        // It is appended through recordsFile.K.
        String saveGame = "Name=" + game.mainMenu.nameField.W0() + ";"
                + "Money=" + Game.money + ";"
                + "xMarl=" + this.stage.moneyPanel.getMarker().getX() + ";"
                + "Season=" + Game.season;
        game.mainMenu.recordsFile.K(saveGame + "#", true, "UTF-8");

        if (Game.money > Game.bestMoney) {
            Game.bestMoney = Game.money;
        }

        if (Game.lifeCards > Game.bestLifeCards) {
            Game.bestLifeCards = Game.lifeCards;
        }

        // Index -1 is written into the shared card object, so a later saveIndex stores -1.
        card.index = -1;

        Game.lifeCards = 0;
        Game.lives++;
        Game.taxSum = 0;
        game.manager.prefs.putInt("ActiveMoney", 0);
        game.manager.prefs.putInt("Life", Game.lives);
        // Unlocks the achievement for the first milestone equal to the new life count. Example:
        // milestones {5, 10} with lives 10 unlock (2, 1).
        int i = 0;
        while (true) {
            if (i < Config.lifeMilestones.length) {
                if (Config.lifeMilestones[i] == Game.lives) {
                    stage.achievements.unlock(2, i);
                    break;
                }
                ++i;
            } else {
                break;
            }
        }

        this.stage.save();
    }

    //рисует
    public void draw(SpriteBatch batch) {

        // Draws only during FLIP. Below 87 degrees the skin sprite is drawn, and from 87 on the
        // back sprite for the current mode.
        if (this.viewState == ViewState.FLIP) {
            if (this.flipAngle >= 87.0f) {
                if (cardMode == CardMode.SIMPLE) {
                    this.cardSprite.draw(batch);
                }
                if (cardMode == CardMode.WHITE_CARD) {
                    this.whiteCardSprite.draw(batch);
                }
                if (cardMode == CardMode.DEATH) {
                    this.deathCardSprite.draw(batch);
                }
            } else {
                // до середины переворота рисуется спрайт скина
                this.faceSprite.draw(batch);
            }
        }
    }

    //  завершение карты: отложенные события, статистика и удаление карты из колоды
    public final void finishCard() {
        // Closes the chosen answer: the event screen, deferred events, counters, flags, deck
        // removal, the health counter and the oracle charge. resolveSwipe and onDeath call it
        // before a new card is set.
        Log.info("finish() leftVariant=" + leftVariant);
        this.stage.timerShade.setVisible(false);
        // An answer that leads to -1 while an event screen is open ends that event and returns to
        // the normal game state.
        int visor = leftVariant ? card.indexVisor1 : card.indexVisor2;
        if (visor == -1 && this.stage.eventScreen.isVisible()) {
            this.game.manager.setGameState(GameState.game);
            this.stage.eventScreen.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0.5f),
                            Actions.visible(false)
                    ));
        }
        // The flag is raised only around the replay, so Genry can tell it is inside a finish.
        finishing = true;
        checkEvents(deferredEvents, false);
        finishing = false;
        Game.totalCards++;
        Game.lifeCards++;

        if (leftVariant) {
            // "-1" means the answer sets no flag. Otherwise the named preference is set to true.
            if (!card.genry1.equals("-1")) {
                game.manager.prefs.putBoolean(this.card.genry1, true);
            }
        } else {
            if (!card.genry2.equals("-1")) {
                game.manager.prefs.putBoolean(this.card.genry2, true);
            }
        }
        // Removes the card even if a replayed Genry event already removed it.
        game.deck.removeCard(card.index, true);
        if (
                Game.cardSkin.equals(ShopScreen.CardBgType.HEALTH$50.toString())
                        || Game.cardSkin.equals(ShopScreen.CardBgType.DEFAULT_2.toString())
        ) {
            Log.info("healthCoverCount++");
            healthCoverCount += 1;
            // Wraps at 5, so the boost at a count of 4 in resolveSwipe fires on every fifth card
            // under these skins.
            if (healthCoverCount >= 5) {
                healthCoverCount = 0;
            }
        } else {
            if (healthCoverCount > 0) {
                healthCoverCount = 0;
            }
        }
        Log.info("healthCoverCount=" + healthCoverCount);

        if (categoriesChanged) {
            stage.categories.changeOracleAmount(-1);
        }
    }

    // отпускание карты: выбор варианта или возврат на место
    public void onRelease() {
        // Example: targetAngle 4 chooses the answer through resolveSwipe(true), -3 through
        // resolveSwipe(false), and 1 returns the card home.
        if (this.targetAngle > this.swipeThreshold) {
            this.resolveSwipe(true);
        } else if (this.targetAngle < -this.swipeThreshold) {
            this.resolveSwipe(false);
        } else {
            this.resetRotation();
        }
    }

    // тип текущей карты
    public CardMode getCardMode() {
        return this.cardMode;
    }

    public float getDragX() {
        return dragX;
    }

    // наклон и подъём карты при перетаскивании
    public void dragTo(float x, float y) {
        dragX = x;
        // atan limits the tilt to about ±9.42 (6·π/2). A drag to the right gives a negative angle.
        // Example: x = getWidth()/8 gives atan(π/4) ≈ 0.666, times 6 ≈ 4.0, so targetAngle ≈ -4.0, which
        // is past the 2.5 threshold.
        targetAngle = -(float) (Math.atan(x * Math.PI * 2.0 / getWidth()) * 6.0);
        // The card follows the drag vertically and is lifted by angle² × 10 / 6. Example: an angle
        // of 4 lifts it about 26.7 pixels.
        float offsetY = getHomePosition().y - y;
        setY(offsetY + Math.abs(targetAngle * targetAngle) * 10.0F / 6.0F);
    }

    // спрайт по текущему скину карты
    public void initFaceSprite() {
        // Same geometry as the back sprites but not mirrored. It is built from the current
        // Game.cardSkin on each call.
        float drawScale = getWidth() / getHeight();
        this.faceSprite = new Sprite(this.game.manager.getSkinRegion(Game.cardSkin));
        this.faceSprite.setSize(drawScale, 1);
        this.faceSprite.setPosition(-drawScale / 2f, -0.5f + (80f / getHeight()));
    }

    // установка текущей карты
    public void setCardInfo(CardInfo cardInfo) {
        // The field is assigned before the null check, so a null card is stored before returning.
        this.card = cardInfo;
        if (cardInfo == null) {
            Log.info("cardInfo=null");
            return;
        }
        taxed = false;
        this.resetCard();
        stage.flyingCard.resetCard();

        // Set events run at once, before FLIP. A Tax event can therefore rewrite the quest and
        // mark, and a Genry event can replace this card with another by calling this method again.
        this.checkEvents(card.eventSet, false);

        if (this.card.first) {
            this.markFirst();
        }

        // Cards marked superVisor, or with progress 1 after GlowCard, glow.
        if (this.card.superVisor || this.card.progress == 1) {
            this.setGlow(0);
        }
        this.person = this.game.persons.findPerson(this.card.person);
        // Records the person's index in the deck's shownPersons, then starts loading that person's
        // faces.
        game.deck.shownPersons.add(this.person.index);
        this.preloadFaces();
        // Records whether timers were idle when the card appeared. die and the timer events read
        // this value.
        timerActive = !stage.timers.hasActiveTimers();
        Log.info("setCardInfo:" + this.card + "\n" + this.game.deck.cardCount
                + " SuperC=" + this.game.deck.superCardCount + " LifeC=" + this.game.deck.lifeCardCount + ": "
                + game.manager.getCardText(this.card.quest) + " person=" + this.person.index);
    }

    public Label getVariant1Label() {
        return this.variant1Label;
    }

    public Label getVariant2Label() {
        return this.variant2Label;
    }


    // состояния отображения карты
    public enum ViewState {
        GAME,
        FLIP,
        NONE,
        LOAD;

        /**
         * Returns a new array with every state in declaration order.
         */
        public static ViewState[] all() {
            return new ViewState[] {GAME, FLIP, NONE, LOAD};
        }
    }

    // тип поведения карты
    public enum CardMode {
        /**
         * SIMPLE comes from mark 0, CARD_TO_DEATH from mark 1 and WHITE_CARD from marks 2 to 4.
         * DEATH is set only by die.
         */
        SIMPLE, CARD_TO_DEATH, WHITE_CARD, DEATH;

        /**
         * Returns a new array with every mode in declaration order.
         */
        public static CardMode[] all() {

            return new CardMode[] {SIMPLE, CARD_TO_DEATH, WHITE_CARD, DEATH};
        }
    }
}
