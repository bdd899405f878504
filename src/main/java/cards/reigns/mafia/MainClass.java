/*
 * Runs a libGDX game on one scene2d Stage over a fixed square 3840x3840 virtual world. It shows a
 * spinning loading image while assets load, then render builds the menus and loads the save once
 * loading finishes. Platform services for purchases, rewarded ads and updates come in through the
 * constructor, and their listeners write shared static fields such as gold and vip, then refresh
 * the menus. Calls must follow a set order: create starts loading, render polls it and calls
 * createActors before loadGame, and loadingState holds back input and progress handling until both
 * are done.
 */
package cards.reigns.mafia;

import cards.reigns.mafia.Groups.MoneyGroup;
import cards.reigns.mafia.Groups.PrologGroup;
import cards.reigns.mafia.Groups.TrainingGroup;
import cards.reigns.mafia.Interface.AdHelper;
import cards.reigns.mafia.Interface.Helper;
import cards.reigns.mafia.Interface.IabHelper;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Menus.StartMenu;
import cards.reigns.mafia.Utility.CardCenter;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.PersonCenter;
import cards.reigns.mafia.Utility.SettingsGame;
import cards.reigns.mafia.debug.Console;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class MainClass extends Game {
    /**
     * The world is square, and FillViewport crops it to the screen's aspect, so the visible width
     * is wVirtualSize starting at x0, both computed in resize.
     */
    public static final float height = 3840;
    public static final float width = 3840;
    public static boolean debug;
    public static boolean desktop;
    public Stage stage;
    public StartMenu startMenu;
    public ShopMenu shopMenu;
    public TrainingGroup trainingGroup;
    public GameScreen gameScreen;
    public CardCenter cardCenter;
    public PersonCenter personCenter;
    public static AdHelper adHelper;
    public static Helper helper;
    public static IabHelper iabHelper;
    public Manager manager;
    /**
     * Visible width in virtual units and virtual units per screen pixel. For a 1080x1920 portrait
     * screen, wVirtualSize = 1080*3840/1920 = 2160, x0 = 1920-1080 = 840, and rateScreen = 2.
     */
    public static float wVirtualSize, rateScreen;
    public OrthographicCamera cameraStatic;
    public static float x0;
    public static int sound;
    public static int voice;
    public static int music;
    public static boolean vibration = true;
    public static int season = 1;
    public static int startsGame, gold;
    public static int money;
    public static int rateGame;
    public static int payHelpers_0;
    public static int payHelpers_1;
    public static int payHelpers_2;
    public static int payHelpers_3;
    public static int payHelpersSum;
    public Viewport viewportStatic;
    public static boolean vip;
    public static int hard = 0;
    private static Image blackScreen;
    public PopUp popUp;
    public Console console;
    private Image progressLine;
    public static Image imageLoading;
    public static Label label;
    public static int life, kills;
    public static int playCards, playStartCards;
    public MoneyGroup moneyGroup;
    public PrologGroup prologGroup;
    public static String activeCardBgStr;
    public static int allMoney, maxMoney, maxCards, activeCard, activeMoney, taxSum;
    /**
     * Full-world group whose touch listener consumes every tap, so while it is visible it blocks
     * input to the actors beneath it. It also holds the spinner.
     */
    public static Group loading;
    /**
     * 0 while assets are still loading, 1 while actors are built and the save is loaded, 2 once
     * the game is ready.
     */
    private int loadingState = 0;
    public static String activeHistory = "main";

    /**
     * The listeners registered here use instance fields such as gameScreen, shopMenu, popUp and
     * moneyGroup, which stay null until createActors and loadGame have run.
     */
    public MainClass(final IabHelper iabHelper, AdHelper adHelper, Helper helper, boolean debug, boolean desktop) {


        // Maps a product id to a gold amount from ShopMenu.AMOUNT_GOLDS. Bonus products multiply
        // and truncate, so a base of 100 for gold_3_bonus_30 gives (int)(100*1.3) = 130. An
        // unknown id leaves countGold at 0 and nothing happens.
        iabHelper.setListener(sku -> {
            int countGold = 0;
            switch (sku) {
                case "gold_0":
                    countGold = ShopMenu.AMOUNT_GOLDS[2];
                    break;
                case "gold_1":
                    countGold = ShopMenu.AMOUNT_GOLDS[3];
                    break;
                case "gold_2":
                    countGold = ShopMenu.AMOUNT_GOLDS[4];
                    break;
                case "gold_3_bonus_30":
                    countGold = (int) (ShopMenu.AMOUNT_GOLDS[5] * 1.3);
                    break;
                case "gold_2_bonus_20":
                    countGold = (int) (ShopMenu.AMOUNT_GOLDS[4] * 1.2);
                    break;
                case "gold_1_bonus_10":
                    countGold = (int) (ShopMenu.AMOUNT_GOLDS[3] * 1.1);
                    break;
                case "vip":
                    // A repeated vip grant returns early. The vipBonus flag lives in
                    // systemPreferences, which restartGame does not clear, so the helper cards and
                    // gold bonus are given once.
                    if (vip) return;
                    vip = true;
                    gameScreen.businessMenu.updateIncome();
                    shopMenu.updateVip();
                    gameScreen.iconsGroup.updateVip();
                    if (!manager.systemPreferences.getBoolean("vipBonus", false)) {
                        manager.systemPreferences.putBoolean("vipBonus", true);
                        manager.systemPreferences.flush();
                        gameScreen.helpMenu.getCardHelpers().get(0).addAmount(10);
                        gameScreen.helpMenu.getCardHelpers().get(1).addAmount(5);
                        gameScreen.helpMenu.getCardHelpers().get(2).addAmount(2);
                        gameScreen.helpMenu.getCardHelpers().get(3).addAmount(1);
                        countGold = ShopMenu.AMOUNT_GOLDS[0];
                    }
                    break;
            }
            // The popup, gold credit and save happen only when gold was added. A vip grant after
            // the bonus was already given changes vip state without a popup or save.
            if (countGold > 0) {
                String text = sku.equals("vip") ? manager.getText("vip") : manager.getTextFormat("addGold", countGold);
                popUp.showPopUp(manager.getTextFormat("PurchaseSuccess", text), "Close", null);
                gold += countGold;
                startMenu.labelGold.setText(gold);
                moneyGroup.updateLabelGold(gold);
                gameScreen.saveGame();
            }
        });
        // While a rewarded ad loads, gameScreen.groupLoadAd slides to y=5. On failure, show or
        // cancel it slides to minus its own height, just below the bottom edge. The shop's ad
        // control is switched off while the request is pending.
        adHelper.setListener(new AdHelper.AdListener() {
            @Override
            public void onStartLoadRewardAd() {
                shopMenu.activeAd(false);
                Actor actor = gameScreen.groupLoadAd;
                actor.addAction(Actions.moveTo(actor.getX(), 5, .3f, Interpolation.fastSlow));
            }

            @Override
            public void onFailedRewardAd(String reason) {
                L.Log("onFailedRewardAd");
                shopMenu.activeAd(true);
                Actor actor = gameScreen.groupLoadAd;
                actor.addAction(Actions.moveTo(actor.getX(), -gameScreen.groupLoadAd.getHeight(), .3f, Interpolation.fastSlow));
            }

            @Override
            public void onShowRewardAd() {
                L.Log("onShowRewardAd()");
                gameScreen.showReward = true;
                shopMenu.activeAd(true);
                Actor actor = gameScreen.groupLoadAd;
                actor.addAction(Actions.moveTo(actor.getX(), -gameScreen.groupLoadAd.getHeight(), .3f, Interpolation.fastSlow));
            }

            @Override
            public void onCancelShowReward() {
                shopMenu.activeAd(true);
                Actor actor = gameScreen.groupLoadAd;
                actor.addAction(Actions.moveTo(actor.getX(), -gameScreen.groupLoadAd.getHeight(), .3f, Interpolation.fastSlow));
            }

            @Override
            public void onGetReward(int id, String type, int amount) {
                L.Log("getReward: i=" + id + " type=" + type + " amount=" + amount);
                switch (id) {
                    case 0:
                        gold += ShopMenu.AMOUNT_GOLDS[1];
                        startMenu.labelGold.setText(gold);
                        moneyGroup.updateLabelGold(gold);
                        break;
                    case 1:
                        gameScreen.showMoneyEvent(HelpMenu.price * 3 / 1000);
                        break;
                    case 2:
                        gameScreen.card.secondLife();
                        gameScreen.secondLifeButton.setVisible(false);
                        break;
                }
                gameScreen.saveGame();
            }

            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void setTimeLabel(int timeLeft) {
            }
        });
        helper.setListener(new Helper.HelperListener() {
            @Override
            public void handle() {

            }

            // Progress is ignored until loading is finished. The bar is a white strip 20 units
            // high at the bottom-left of the visible area, so progress 50 with wVirtualSize 2160
            // gives width 1080. The value -1 hides the bar and drops it, and the next value
            // creates a new one.
            @Override
            public void setProgressBar(int progress) {
                if (loadingState < 2) return;
                if (progress == -1) {
                    progressLine.setVisible(false);
                    progressLine = null;
                    return;
                }
                if (progressLine == null) {
                    progressLine = new Image(manager.getRegion("Pixel"));
                    progressLine.setColor(Color.valueOf("ffffff"));
                    progressLine.setPosition(x0, 0);
                    progressLine.setHeight(20);
                    stage.addActor(progressLine);
                }
                progressLine.setWidth(progress * wVirtualSize / 100f);
            }

            @Override
            public void showPopUp(String info, final String typeAction) {
                // postRunnable defers the popup to the render thread, where the stage is updated.
                Gdx.app.postRunnable(() -> showUpdatePopUp(typeAction, info, helper));
            }

            private void showUpdatePopUp(String typeAction, String info, final Helper helper) {
                // The strings "null" and any unknown action show info looked up as a text key.
                // Update and Install show info as-is with a button bound to the helper. Restart
                // shows nothing.
                switch (typeAction) {
                    case "null":
                        popUp.showPopUp(manager.getText(info), null, null, null, null);
                        break;
                    case "Update":
                        popUp.showPopUp(info, "Close", null, typeAction, helper::downloadUpdate);
                        break;
                    case "Install":
                        popUp.showPopUp(info, "Close", null, typeAction, helper::installUpdate);
                        break;
                    case "Restart":
                        break;
                    default:
                        popUp.showPopUp(manager.getText(info), null, null, null, null);
                }
            }
        });
        MainClass.iabHelper = iabHelper;
        MainClass.adHelper = adHelper;
        MainClass.helper = helper;
        MainClass.debug = debug;
        MainClass.desktop = desktop;
    }

    /**
     * The order of checks sets priority. Input is ignored during loading, an open console swallows
     * the key, the training group blocks after the click sound, and an open popup is closed first.
     * The prolog blocks too; otherwise the key goes to the shop, then the start menu, then the
     * game screen.
     */
    private void backKey() {
        if (loadingState < 2) return;
        if (console != null && console.isVisible()) return;
        manager.playSound(Manager.SOUNDS.click2);
        if (trainingGroup.isVisible()) return;
        if (popUp.isVisible()) {
            popUp.setVisible(false);
            return;
        }
        if (prologGroup.isVisible()) return;
        if (shopMenu.isVisible()) shopMenu.backKey();
        else if (startMenu.isVisible()) startMenu.backKey();
        else {
            gameScreen.backKey();
        }
    }

    /**
     * Polled every frame in debug builds. F9 toggles the console, F1 toggles actor outlines, F2
     * and F3 slide the ad panel in and out, F5 advances the season, F6 plays the ending, and F12
     * restarts without hard mode. A frame in which ESCAPE was just pressed handles none of these.
     */
    private void debugKey() {
        if(Gdx.input.isKeyJustPressed(Keys.ESCAPE)) return;
        if (Gdx.input.isKeyJustPressed(Keys.F9)) {
            L.Log("");
            if (console != null) console.setVisible(!console.isVisible());
        }
        if (Gdx.input.isKeyJustPressed(Keys.F1)) {
            stage.setDebugAll(!stage.isDebugAll());
        }
        if (Gdx.input.isKeyJustPressed(Keys.F2)) {
            Actor actor = gameScreen.groupLoadAd;
            actor.addAction(Actions.moveTo(actor.getX(), 5, .3f, Interpolation.fastSlow));
        }
        if (Gdx.input.isKeyJustPressed(Keys.F3)) {
            Actor actor = gameScreen.groupLoadAd;
            actor.addAction(Actions.moveTo(actor.getX(), -gameScreen.groupLoadAd.getHeight(), .3f, Interpolation.fastSlow));
        }
        Gdx.input.isKeyJustPressed(Keys.F4);
        if (Gdx.input.isKeyJustPressed(Keys.F5)) {
            cardCenter.nextSeason();
        }
        if (Gdx.input.isKeyJustPressed(Keys.F6)) {
            finalHistory();
        }
        if (Gdx.input.isKeyJustPressed(Keys.F12)) {
            restartGame(false);
        }
    }

    /**
     * The spinner is a child of loading, so passing false hides the blocker and the spinner
     * together.
     */
    public static void setLoading(boolean stopTouch) {
        imageLoading.setVisible(true);
        loading.setVisible(stopTouch);
    }

    /**
     * Blocks or unblocks touches without showing the spinner.
     */
    public static void setStopTouch(boolean stopTouch) {
        imageLoading.setVisible(false);
        loading.setVisible(stopTouch);
    }

    /**
     * Fade-to-black transition. startAction runs, the screen fades in, midAction runs while the
     * screen is fully black, then a delay, a fade out, endAction, and the image is hidden. Null
     * actions become no-ops. blackScreen exists only after createActors, and its touch listener
     * absorbs taps during the transition.
     */
    public static void switchGame(float fadeInTime, float delayTime, float fadeOutTime, Runnable startAction, Runnable midAction, Runnable endAction) {
        blackScreen.setVisible(true);
        blackScreen.getColor().a = 0;
        blackScreen.addAction(sequence(
                run(startAction == null ? () -> {
                } : startAction),
                fadeIn(fadeInTime),
                run(midAction == null ? () -> {
                } : midAction),
                delay(delayTime),
                fadeOut(fadeOutTime),
                run(endAction == null ? () -> {
                } : endAction),
                visible(false)
        ));
    }

    @Override
    public void create() {
        // on desktop, encode missing history indexes from the source texts
        if (desktop) {
            // Each history folder without an index.om gets one written to local storage, made by
            // L.encodeText from a matching index.txt read at an absolute path.
            for (final FileHandle file : Gdx.files.internal("histories/").list()) {
                if (!Gdx.files.internal(file.path() + "/index.om").exists()) {
                    Gdx.files.local(file.path() + "/index.om").writeString(L.encodeText(Gdx.files.absolute("C:/Projects/MafiaData/" + file.nameWithoutExtension() + "/index.txt").readString(), ""), false);
                }
            }
        }
        // Catching Back keeps the platform from handling it, so render can route it to backKey.
        Gdx.input.setCatchKey(Keys.BACK, true);

        manager = new Manager();

        // loadStartAssets must make texture/Loading.png available, because manager.get reads it a
        // few lines later. The rest of loadAssets is finished frame by frame through
        // manager.update in render.
        manager.loadStartAssets();
        cameraStatic = new OrthographicCamera();
        cameraStatic.position.set(width / 2, height / 2, 100);
        cameraStatic.update();
        viewportStatic = new FillViewport(width, height, cameraStatic);

        stage = new Stage(viewportStatic);

        loading = new Group();
        loading.setSize(width, height);
        loading.setPosition(0, 0);
        loading.setName("stopTouch");
        loading.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                L.Log("stopTouch");
                return true;
            }
        });
        imageLoading = new Image(manager.get("texture/Loading.png", Texture.class));
        // The spinner turns once every 2 seconds, forever, around the centre origin set on the
        // next line.
        imageLoading.addAction(forever(rotateBy(360, 2f)));
        imageLoading.setOrigin(Align.center);
        imageLoading.setPosition(width / 2 - imageLoading.getWidth() / 2, height / 2 - imageLoading.getHeight() / 2);
        loading.addActor(imageLoading);
        stage.addActor(loading);
        setLoading(true);

        manager.loadAssets();

        cardCenter = new CardCenter(this);
        personCenter = new PersonCenter(this);

        // Sets the last ad time to three minutes (180000 ms) before now.
        adHelper.setLastTimeAd(TimeUtils.millis() - 180000L);
        new SettingsGame(this);
    }

    /**
     * Later actors draw above earlier ones, so this add order is the layering order on screen.
     */
    public void createActors() {
        startMenu = new StartMenu(this);
        stage.addActor(startMenu);

        trainingGroup = new TrainingGroup(this);
        trainingGroup.setVisible(false);
        stage.addActor(trainingGroup);

        shopMenu = new ShopMenu(this);
        stage.addActor(shopMenu);

        moneyGroup = new MoneyGroup(this);
        // Puts the money group against the right edge of the visible area, inset by 40, and 210
        // units below the top of the world.
        moneyGroup.setPosition(width - x0 - moneyGroup.getWidth() - 40, height - 150 - 60);
        stage.addActor(moneyGroup);

        popUp = new PopUp(this);
        popUp.setVisible(false);
        stage.addActor(popUp);

        blackScreen = new Image(manager.getRegion("Pixel"));
        blackScreen.setColor(Color.BLACK);
        blackScreen.setSize(width, height);
        blackScreen.setVisible(false);
        blackScreen.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                L.Log("blackScreen touch");
                return true;
            }
        });
        stage.addActor(blackScreen);

        // Moves the blocker above everything added so far. The prolog group and debug actors are
        // added afterwards, so they still draw above it.
        loading.setZIndex(stage.getActors().size - 1);
        prologGroup = new PrologGroup(this);
        stage.addActor(prologGroup);
        if (debug) {
            console = new Console(this);
            console.setVisible(false);
            stage.addActor(console);
            label = new Label("000", Manager.styleRoboto65White);
            label.setAlignment(Align.center);
            label.setWidth(wVirtualSize);
            label.setPosition(x0, 0);
            label.setVisible(false);
            stage.addActor(label);
        }
    }

    @Override
    public void dispose() {
        manager.dispose();
        stage.dispose();
        super.dispose();
    }

    /**
     * Ending sequence. It logs season stats, then overlays a group with a black fade, 20 falling
     * roses and two text lines. A Skip prompt appears at 7.5 s; a tap after that restarts in hard
     * mode and shows a popup with the result text, and earlier taps do nothing.
     */
    public void finalHistory() {
        logEndSeason();
        // When life is positive the popup text is Final3 formatted with life, followed by Final4;
        // otherwise it is Final4 alone.
        String str = life > 0 ? manager.getTextFormat("Final3", life) + "\n" + manager.getText("Final4") : manager.getText("Final4");
        final Label skipLabel = new Label(manager.getText("Skip"), Manager.styleLumber50White);
        final Group historyGroup = new Group();
        stage.addActor(historyGroup);
        historyGroup.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (skipLabel.isVisible()) {
                    restartGame(true);
                    historyGroup.setVisible(false);
                    popUp.showPopUp(str, "Close", null);
                    L.Log("NEW HARD GAME");
                }
            }
        });

        Actor bg = new Image(manager.getRegion("Pixel"));
        bg.setColor(Color.BLACK);
        bg.getColor().a = 0;
        bg.addAction(fadeIn(1));
        bg.setSize(width, height);
        historyGroup.addActor(bg);
        Actor roseImg;
        Random random = new Random();
        // Each rose spins 900 degrees in a random direction over 3, 4 or 5 seconds. In a loop it
        // starts at y=width, the top of the world, at a random x from x0+90 to x0+wVirtualSize-91.
        // It waits i seconds, then falls past the bottom over 5 s, so the roses are staggered one
        // second apart.
        for (int i = 0; i < 20; i++) {
            roseImg = new Image(manager.getRegion("IconRose"));
            roseImg.setOrigin(Align.center);
            historyGroup.addActor(roseImg);
            roseImg.addAction(forever(rotateBy((random.nextBoolean() ? -1 : 1) * (360 * 2 + 180), random.nextInt(3) + 3)));
            roseImg.addAction(forever(sequence(
                    rotateTo(0),
                    moveTo(90 + x0 + random.nextInt((int) wVirtualSize - 180), width),
                    delay(i * 1f),
                    moveBy(0, -width - roseImg.getHeight(), 5)
            )));
        }
        final Label label0 = new Label(manager.getText("Final"), Manager.styleLumber50White);
        label0.setFontScale(1.72f);
        label0.setWrap(true);
        label0.setAlignment(Align.center);
        label0.setSize(wVirtualSize * 0.95f, label0.getPrefHeight());
        label0.setPosition(width / 2 - label0.getWidth() / 2, height / 2 - label0.getHeight() / 2 + 260);
        label0.getColor().a = 0;

        // label0 fades in between 2 and 3.5 s and label1 between 4 and 5.5 s. Both fade out by 9
        // s, while Skip shows at 7.5 s and pulses every 2.4 s.
        label0.addAction(sequence(delay(2), fadeIn(1.5f), delay(4), fadeOut(1.5f)));
        historyGroup.addActor(label0);
        final Label label1 = new Label(manager.getText("Final2"), Manager.styleLumber50White);
        label1.setFontScale(1.72f);
        label1.setWrap(true);
        label1.setAlignment(Align.center);
        label1.setSize(wVirtualSize * 0.95f, label1.getPrefHeight());
        // label1 is placed 20 units below label0, so label0 must be positioned first.
        label1.setPosition(width / 2 - label1.getWidth() / 2, label0.getY() - label1.getHeight() - 20);
        label1.getColor().a = 0;
        label1.addAction(sequence(delay(4), fadeIn(1.5f), delay(2), fadeOut(1.5f)));
        historyGroup.addActor(label1);


        skipLabel.setFontScale(1.3f);
        skipLabel.setWidth(width);
        skipLabel.setAlignment(Align.center);
        skipLabel.setPosition(0, 200);
        skipLabel.setVisible(false);
        skipLabel.setY(200);
        skipLabel.getColor().a = 0;
        historyGroup.addActor(skipLabel);
        skipLabel.addAction(sequence(delay(7.5f), visible(true), forever(sequence(fadeIn(1.2f), fadeOut(1.2f)))));

        manager.playMusic(Manager.MUSIC_TYPE.main);
    }

    public boolean isVIP() {
        return vip;
    }

    /**
     * Loads preferences, persons, hero cells, the season and the active hero, in that order,
     * before the screen is built. setScreen(null) hides the current screen first, and every call
     * makes a fresh GameScreen, which then loads its own state.
     */
    public void loadGame() {
        L.Log("loadGame");
        manager.loadPreferences();
        personCenter.load();
        startMenu.loadHeroCells();
        cardCenter.loadSeason();
        startMenu.showActiveHero();
        setScreen(null);
        setScreen(gameScreen = new GameScreen(this));
        gameScreen.loadGame();

    }

    /**
     * Sends the run's stats as key/value pairs through helper.logEvent. The name gets a history
     * prefix unless the history is main, so season 2 of history x gives x-End_Season_2. MaxMoney
     * and MaxCards report the larger of the current and stored values, and any exception is only
     * logged so the ending still plays.
     */
    public void logEndSeason() {
        try {
            Array<L.EventLog> array = new Array<>();
            String value = payHelpers_0 + ";" + payHelpers_1 + ";" + payHelpers_2 + ";" + payHelpers_3;
            array.add(new L.EventLog("HelpCards", value));
            value = manager.preferences.getString("OpenPlace", "1;1");
            array.add(new L.EventLog("OpenPlaces", value));
            value = manager.preferences.getString("Business", null);
            if (value != null) array.add(new L.EventLog("Businesses", value));
            array.add(new L.EventLog("Deaths", String.valueOf(life)));
            array.add(new L.EventLog("AllMoney", String.valueOf(allMoney)));
            array.add(new L.EventLog("MaxMoney", String.valueOf(Math.max(activeMoney, maxMoney))));
            array.add(new L.EventLog("MaxCards", String.valueOf(Math.max(activeCard, maxCards))));
            array.add(new L.EventLog("Cover", String.valueOf(activeCardBgStr)));
            array.add(new L.EventLog("Gold", String.valueOf(gold)));
            String eventName = activeHistory.equals("main") ? "" : activeHistory + "-";
            eventName += "End_Season_" + season + (hard > 0 ? "" : "");
            helper.logEvent(eventName, array);
            L.Log(eventName + "  " + array);
        } catch (Exception e) {
            L.Log("LogEvent Exception: " + e.getMessage());
        }
    }

    @Override
    public void pause() {
        // manager can still be null if pause arrives before create, hence the null check.
        if (manager != null && manager.getActiveMusic() != null)
            manager.getActiveMusic().pause();
        super.pause();
    }

    @Override
    public void render() {

        // The active screen renders before the stage, so stage actors such as popups, the blocker
        // and the black fade draw on top.
        ScreenUtils.clear(Color.valueOf("000000"));
        super.render();
        // manager.update(17) advances loading by about 17 ms per frame. The first frame it reports
        // completion runs the one-time setup, and loadingState then stops it from running again.
        if (manager.update(17) && loadingState == 0) {
            loadingState = 1;
            manager.playMusic(Manager.MUSIC_TYPE.main);
            manager.createLabelStyles();
            createActors();
            loadGame();
            // Purchases are restored only after actors and the game screen exist, because the
            // purchase listener updates them.
            iabHelper.restorePurchase(false);
            helper.setLaunchGameComplete();
            loadingState = 2;
        }
        stage.act();
        stage.draw();
        // Back and Escape are both routed to the same handler.
        if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
            backKey();
        }
        if (debug) debugKey();
    }

    @Override
    public void resize(int width, int height) {
        // Passing false keeps the camera where create placed it, at the centre of the world. The
        // values below are taken from the window size in Gdx.graphics.
        stage.getViewport().update(width, height, false);

        wVirtualSize = Gdx.graphics.getWidth() * MainClass.height / Gdx.graphics.getHeight();
        x0 = MainClass.width / 2 - wVirtualSize / 2;
        rateScreen = MainClass.height / Gdx.graphics.getHeight();

        super.resize(width, height);
    }

    /**
     * Clears the saved preferences and reloads them. In hard mode it persists Hard=1. It then
     * deletes usedCard1, usedCard2 and so on up to usedCard99, stopping at the first missing file,
     * deletes HeroSave, and reloads through loadGame.
     */
    public void restartGame(boolean hard) {
        manager.preferences.clear();
        manager.preferences.flush();
        manager.loadPreferences();
        if (hard) {
            MainClass.hard = 1;
            manager.preferences.putInteger("Hard", 1);
            manager.preferences.flush();
        }
        for (int i = 1; i < 100; i++) {
            if (L.getSaveFile("usedCard" + i).exists()) {
                L.getSaveFile("usedCard" + i).delete();
            } else break;
        }
        L.getSaveFile("HeroSave").delete();

        loadGame();
    }

    @Override
    public void resume() {
        if (manager != null && manager.getActiveMusic() != null)
            manager.getActiveMusic().play();
        super.resume();
    }
}
