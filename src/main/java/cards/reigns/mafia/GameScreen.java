/*
 * Builds and runs the main card-game screen, with two scene2d stages and a perspective-camera pass
 * drawn between them. The constructor creates both stages and the input chain, then createActors
 * builds every actor and adds it to a stage in draw order. After that the deck is parked offscreen
 * and the state is NONE. render only acts and draws while the state is GAME, and changeState(GAME)
 * starts the deck deal animation that puts the card into its load state. loadGame, saveGame and
 * nextSeason pass load, save and reset calls on to the owned groups and menus, and hide disposes
 * the screen for good.
 */
package cards.reigns.mafia;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.Actors.CardView;
import cards.reigns.mafia.Actors.DeathBlackImage;
import cards.reigns.mafia.Actors.DynamicBg;
import cards.reigns.mafia.Groups.BuffsGroup;
import cards.reigns.mafia.Groups.CategoriesGroup;
import cards.reigns.mafia.Groups.DustsGroup;
import cards.reigns.mafia.Groups.IconsGroup;
import cards.reigns.mafia.Groups.OpenDeckGroup;
import cards.reigns.mafia.Groups.PlayerPanelGroup;
import cards.reigns.mafia.Groups.TimerManager;
import cards.reigns.mafia.InputProcessors.GameGesture;
import cards.reigns.mafia.Menus.ArchMenu;
import cards.reigns.mafia.Menus.BusinessMenu;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.PersonsMenu;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class GameScreen implements Screen {
    /**
     * Size of each deck-back image in virtual units; only the deck images in createActors and the
     * offscreen x position (x0 - wCard) use these values.
     */
    public static final float hCard = 1734, wCard = 1280; // ширина, высота карты ДЕЦАРТОВА СИСТЕМА!!!!
    /**
     * Camera z distance, computed once per construction and applied in resize; it is static, so
     * every GameScreen shares the last computed value.
     */
    public static float distance;
    /**
     * Filled once in the constructor, installed in show and emptied in hide; processors get input
     * in the order they were added.
     */
    private final InputMultiplexer inputMultiplexer = new InputMultiplexer();
    private final MainClass game;
    /**
     * Game-board stage: background, deck, card, panels and event effects.
     */
    public final Stage stage;
    /**
     * Menu stage, drawn after the perspective card pass so menus cover the card.
     */
    public final Stage stageMenu;
    public final PerspectiveCamera camera;
    private final SpriteBatch spriteBatch;
    public Image bg, imageEventBlood;
    public PlayerPanelGroup playerPanelGroup;
    public Card card;
    public OpenDeckGroup openDeckGroup;
    public BuffsGroup buffsGroup;
    public IconsGroup iconsGroup;
    public BusinessMenu businessMenu;
    public HelpMenu helpMenu;
    public PersonsMenu personsMenu;
    public CardView cardDown;
    public DeathBlackImage deathBlackImage;
    public CategoriesGroup categoriesGroup;
    /**
     * Ten face-down deck images, created in createActors; defaultGame and showAnimationDeckAdd
     * move them around and never replace them.
     */
    public Array<Image> cardsDeckArray;
    public ArchMenu archMenu;
    public TimerManager timerManager;
    public Label labelEventMoney;
    public Group groupLoadAd;
    /**
     * Cleared in resume and read in pause to tell a reward-ad interruption apart from a plain
     * pause.
     */
    public boolean showReward;
    public MyButton secondLifeButton;
    /**
     * Starts as NONE; render ignores every state but GAME.
     */
    public STATE_GAME stateGame;
    public DynamicBg dynamicBg;
    private Label labelQuest;

    /**
     * Stages share the app's static viewport. The input order is the app stage, then the menu
     * stage, then the game stage, then gestures, so open menus take touches before the board and
     * the gesture detector only gets what the stages leave unhandled. A long press fires after 0.2
     * s and a tap may drift 30 units. 0.017453292 is the degrees-to-radians factor, so distance
     * shrinks as the field of view widens. createActors must run after the stages exist, because
     * it adds actors to them.
     */
    @SuppressWarnings("ConstantConditions")
    public GameScreen(final MainClass game) {
        L.Log("new GameScreen()");
        this.game = game;
        stateGame = STATE_GAME.NONE;
        stageMenu = new Stage();
        stageMenu.setViewport(game.viewportStatic);
        stage = new Stage();
        stage.setViewport(game.viewportStatic);
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        GameGesture gameGesture = new GameGesture(this);
        GestureDetector gd = new GestureDetector(gameGesture);
        gd.setLongPressSeconds(0.2f);
        gd.setTapSquareSize(30f);
        inputMultiplexer.addProcessor(game.stage);
        inputMultiplexer.addProcessor(stageMenu);
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(gd);
        spriteBatch = new SpriteBatch();
        camera = new PerspectiveCamera();
        distance = 1.1072664f / (float) Math.tan(camera.fieldOfView * 0.017453292f * 0.5f);
        createActors();
    }

    /**
     * Actors are added to stage from background to foreground; scene2d draws later actors on top
     * and hits them first, so secondLifeButton, added last, sits above everything else on the
     * board.
     */
    private void createActors() {
        bg = new Image(game.manager.getRegion("Bg"));
        bg.setSize(MainClass.width, MainClass.height);
        // Starts hidden and fully transparent, so whatever shows it must also fade it in.
        dynamicBg = new DynamicBg(game);
        dynamicBg.getColor().a = 0;
        dynamicBg.setVisible(false);
        imageEventBlood = new Image(game.manager.getRegion("Blood"));
        imageEventBlood.setTouchable(Touchable.disabled);
        // Scaled to eight times the texture size and centred on (1920, 1920); 1920 is used across
        // this method as the horizontal centre line.
        imageEventBlood.setSize(imageEventBlood.getWidth() * 8, imageEventBlood.getHeight() * 8);
        imageEventBlood.setPosition(1920f - imageEventBlood.getWidth() / 2f, 1920f - imageEventBlood.getHeight() / 2f);
        imageEventBlood.setVisible(false);

        labelEventMoney = new Label("1$", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), Color.WHITE));
        labelEventMoney.setTouchable(Touchable.disabled);
        labelEventMoney.setAlignment(Align.center);
        labelEventMoney.setFontScale(2f);
        // Full screen width with centred text, so the amount stays centred whatever its length; Y
        // is set later from the card position in showMoneyEvent.
        labelEventMoney.setSize(MainClass.width, labelEventMoney.getPrefHeight());
        labelEventMoney.setX(1920f - labelEventMoney.getWidth() / 2f);
        labelEventMoney.setVisible(false);
        final DustsGroup dustsGroup = new DustsGroup(game);
        categoriesGroup = new CategoriesGroup(game);
        playerPanelGroup = new PlayerPanelGroup(game, this);
        cardsDeckArray = new Array<>();
        card = new Card(game, this);
        cardDown = new CardView(game);
        cardDown.setVisible(false);

        labelQuest = new Label("Quest", Manager.styleRoboto65White);
        labelQuest.setFontScale(1.5f * L.getFontScale());
        labelQuest.setWrap(true);
        labelQuest.setOrigin(Align.center);
        // Height is the space from the card's top edge up to the bottom of the categories bar,
        // less a 65-unit margin; card and categoriesGroup must be built before this line because
        // their sizes are read here.
        labelQuest.setSize(MainClass.wVirtualSize * 0.93f, MainClass.height - card.getPos0().y - card.getHeight() - categoriesGroup.getHeight() - 65f);
        labelQuest.setPosition(1920f - labelQuest.getWidth() / 2f, card.getPos0().y + card.getHeight());
        labelQuest.setAlignment(Align.center);
        // Starts transparent; other code reads it through getLabelQuest to show quest text.
        labelQuest.getColor().a = 0;


        groupLoadAd = new Group();
        groupLoadAd.setTouchable(Touchable.disabled);
        Actor imageAd = new Image(game.manager.getRegion("ButtonPopUp"));
        groupLoadAd.addActor(imageAd);
        final Label labelLoadAd = new Label(game.manager.getText("LoadAd"), Manager.styleLumber50White);
        labelLoadAd.setFontScale(1.2f);
        labelLoadAd.setSize(labelLoadAd.getPrefWidth(), labelLoadAd.getPrefHeight());
        groupLoadAd.addActor(labelLoadAd);
        // Width adds one label-height of padding, half on each side, and height is 1.5 label
        // heights; placing it at y = -height keeps it just below the bottom edge until it is moved
        // up.
        groupLoadAd.setSize(labelLoadAd.getWidth() + labelLoadAd.getHeight(), labelLoadAd.getHeight() * 1.5f);
        groupLoadAd.setPosition(MainClass.x0 + 5, -groupLoadAd.getHeight());
        imageAd.setSize(groupLoadAd.getWidth(), groupLoadAd.getHeight());
        labelLoadAd.setPosition(groupLoadAd.getWidth() / 2 - labelLoadAd.getWidth() / 2f, groupLoadAd.getHeight() / 2f - labelLoadAd.getHeight() / 2f);
        timerManager = new TimerManager(game);

        openDeckGroup = new OpenDeckGroup(game, this);
        buffsGroup = new BuffsGroup(game, this);
        iconsGroup = new IconsGroup(game, this);
        businessMenu = new BusinessMenu(game, this);
        personsMenu = new PersonsMenu(game);
        helpMenu = new HelpMenu(game, this);
        deathBlackImage = new DeathBlackImage(game.manager.getRegion("Pixel"));
        archMenu = new ArchMenu(game, this);


        final Image rose = new Image(game.manager.getRegion("IconRose"));
        // The setVisible override runs on each show. It puts the rose back where touchDown's
        // animation moved it from, then hides the button and fades it in only after a 3.2 s delay,
        // and clearActions drops any fade still running from an earlier show.
        secondLifeButton = new MyButton(game, game.manager.getRegion("Button1"), 890, 250, true) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (visible) {
                    rose.setY(-rose.getHeight() / 2f + 10);
                    rose.setRotation(-82);
                    secondLifeButton.getColor().a = 0;
                    clearActions();
                    addAction(Actions.sequence(Actions.delay(3.2f), Actions.fadeIn(1f)));
                }
            }
        };
        secondLifeButton.addLabel(game.manager.getText("SecondLife"), Manager.styleLumber50White, 1.4f);
        Actor adIcon = new Image(game.manager.getRegion("IconAd"));
        // Ad icon is pinned 144 units from the right edge and 80 from the top of the button.
        adIcon.setPosition(secondLifeButton.getWidth() - 144, secondLifeButton.getHeight() - 80);
        secondLifeButton.addActor(adIcon);
        rose.setOrigin(Align.center);
        rose.setRotation(-82);
        // Rose hangs half below the button's bottom edge, tilted by -82 degrees; the override
        // above restores these two values.
        rose.setPosition(secondLifeButton.getWidth() / 2 - rose.getWidth() / 2f, -rose.getHeight() / 2f + 10);
        secondLifeButton.addActor(rose);
        secondLifeButton.setPosition(1920f - secondLifeButton.getWidth() / 2f, 458f);
        secondLifeButton.setVisible(false);
        // touchDown fires before tap, so the rose drops 550 units while spinning 100 degrees even
        // if the touch turns out not to be a tap; only a tap asks for the reward ad with argument
        // 2.
        secondLifeButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                MainClass.adHelper.showRewardAd(2);
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rose.addAction(Actions.parallel(Actions.moveBy(0, -550, 0.6f), Actions.rotateBy(100, 1)));
            }
        });
        stage.addActor(bg);
        stage.addActor(dynamicBg);
        stage.addActor(imageEventBlood);
        stage.addActor(dustsGroup);
        stage.addActor(labelEventMoney);
        // Exactly ten images are created; showAnimationDeckAdd relies on index 9 being the last
        // one, which is added last and so drawn on top of the deck.
        for (int i = 0; i < 10; i++) {
            cardsDeckArray.add(new Image(game.manager.getTextureBgCard(MainClass.activeCardBgStr)));
            cardsDeckArray.peek().setSize(wCard, hCard);
            stage.addActor(cardsDeckArray.peek());
        }
        stage.addActor(deathBlackImage);
        stage.addActor(card);
        stage.addActor(cardDown);
        stage.addActor(card.getLabelV1());
        stage.addActor(card.getLabelV2());
        stage.addActor(labelQuest);
        stage.addActor(categoriesGroup);
        stage.addActor(playerPanelGroup);
        stage.addActor(openDeckGroup);
        stage.addActor(iconsGroup);
        stage.addActor(groupLoadAd);
        stage.addActor(buffsGroup);
        stage.addActor(timerManager);
        stage.addActor(secondLifeButton);

        stageMenu.addActor(helpMenu);
        stageMenu.addActor(archMenu);
        stageMenu.addActor(businessMenu);
        stageMenu.addActor(personsMenu);

        // Leaves the card hidden and the deck offscreen until changeState(GAME) deals it.
        defaultGame();

    }

    /**
     * Debug hotkeys, checked each rendered frame only when MainClass.debug is set, and ignored
     * while the console is visible so typing there doesn't trigger them. F1 toggles debug outlines
     * on both stages together, and 2 to 5 call card and timer hooks directly.
     */
    private void debugKey() {
        if (game.console.isVisible()) return;
        if (Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
            stage.setDebugAll(!stage.isDebugAll());
            stageMenu.setDebugAll(!stageMenu.isDebugAll());
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_2)) card.secondLife();
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_3)) {
            card.checkEvent("BankJob", false);
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_4))
            card.checkEvent("TimerToSetCard=600;11587", false);
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_5))
            L.Log("isTimerActive=" + timerManager.isActiveTimer());
    }

    /**
     * Shows all deck images and puts them one card-width left of x0 at y 1486.5, the same start
     * point the deal animation uses.
     */
    private void defaultGame() {
        card.setVisible(false);
        for (int i = 0; i < cardsDeckArray.size; i++) {
            cardsDeckArray.get(i).setVisible(true);
            cardsDeckArray.get(i).setPosition(MainClass.x0 - wCard, 1486.5f);
        }
    }

    /**
     * Back closes the first visible menu in this fixed order: business, archive, help, persons.
     * With no menu open it returns to the start menu through switchGame, stopping music and
     * playing the start sound in the first callback and restarting the main music and showing the
     * start menu in the second. It does nothing while a death card is up.
     */
    public void backKey() {
        L.Log("backKey GameScreen");
        if (businessMenu.isVisible()) businessMenu.backKey();
        else if (archMenu.isVisible()) archMenu.backKey();
        else if (helpMenu.isVisible()) helpMenu.backKey();
        else if (personsMenu.isVisible()) personsMenu.backKey();
        else {
            if (card.getType_card() == Card.TYPE_CARD.DEATH) return;
            MainClass.switchGame(0.45f, 0, 0.45f,
                    new Runnable() {
                        @Override
                        public void run() {
                            game.manager.stopMusic();
                            game.manager.playSound(Manager.SOUNDS.startGame);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            game.manager.playMusic(Manager.MUSIC_TYPE.main);
                            game.startMenu.setVisible(true);
                        }
                    }, null
            );
        }
    }

    /**
     * Choosing the current state again only re-enables touch through setStopTouch(false). GAME
     * makes the deck fully opaque and visible, shows the categories, sets the active hero's name
     * and deals the deck, which loads the card. NONE and DEATH only store the new state, which
     * stops rendering.
     */
    public void changeState(STATE_GAME newState) {
        L.Log("stateGame=" + stateGame + " new State=" + newState);
        if (stateGame == newState) {
            MainClass.setStopTouch(false);
            return;
        }
        stateGame = newState;
        switch (newState) {
            case NONE:
                break;
            case GAME:
                for (int i = 0; i < cardsDeckArray.size; i++) {
                    cardsDeckArray.get(i).getColor().a = 1;
                    cardsDeckArray.get(i).setVisible(true);
                }
                categoriesGroup.show();
                // подвязки
                playerPanelGroup.setNamePlayer(game.startMenu.activeHero.getHeroName());

                // Анимация
                showAnimationDeckAdd(true);
                break;
        }
    }

    @Override
    public void dispose() {
        L.Log("GameScreen.dispose()");
        Card.loadedTextureFaceArray.clear();
        spriteBatch.dispose();
        stage.dispose();
        stageMenu.dispose();
        dynamicBg.dispose();
    }

    public Label getLabelQuest() {
        return labelQuest;
    }

    @Override
    public void hide() {
        L.Log("GameScreen.hide()");
        inputMultiplexer.clear();
        dispose();  // так как это скрин, то мы сразу же освобождаем ресурсы
    }

    /**
     * Loads the shop first, then this screen's menus and groups; the card loads before categories,
     * buffs and the player panel.
     */
    public void loadGame() {
        L.Log("GameScreen.loadGame()");
        game.shopMenu.load();
        businessMenu.load();
        iconsGroup.load();
        helpMenu.load();
        card.load();
        categoriesGroup.load();
        buffsGroup.load();
        playerPanelGroup.load();
        archMenu.load();
    }

    /**
     * Resets for a new season. Every category is set to half of maxValueCategory (for example 100
     * gives 50, 50, 50, 50), removeDeBuff is called for each buff index, the card is reloaded and
     * the prolog is shown. The story flag for the current season is put into preferences but not
     * flushed here.
     */
    public void nextSeason() {
        game.personCenter.load();
        defaultGame();
        changeState(STATE_GAME.NONE);
        categoriesGroup.setCategoryValue(new int[]{SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2});
        for (int i = 0; i < buffsGroup.getBuffsArray().size; i++) buffsGroup.removeDeBuff(i);
        card.load();
        playerPanelGroup.updateMarkPlace();
        playerPanelGroup.updateMarkLabel();
        game.prologGroup.showProlog();
        game.manager.stopMusic();
        game.manager.preferences.putBoolean("story-" + MainClass.season, true);
    }

    @Override
    public void pause() {
        L.Log("GameScreen.pause() showReward=" + showReward + " typeCard=" + card.getType_card());
        // If the app pauses on a death card with no reward ad running, preFinish(false) runs at
        // once; in every other case a pending reward is cancelled.
        if (!showReward && card.getType_card() == Card.TYPE_CARD.DEATH) {
            card.preFinish(false);
        } else MainClass.adHelper.cancelShowReward();
    }

    @Override
    public void render(float delta) {
        // Outside GAME neither stage acts, so every pending action and timer on them freezes until
        // the state returns to GAME.
        if (stateGame != STATE_GAME.GAME) return;
        stage.act();
        stage.draw();
        // The virtual card is drawn with the perspective camera after the board stage and before
        // the menu stage, so it appears above the board and below any menu.
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        card.drawVirtualCard(spriteBatch);
        spriteBatch.end();
        stageMenu.act();
        stageMenu.draw();
        game.manager.musicAct();
        if (MainClass.debug) debugKey();
    }

    @Override
    public void resize(int width, int height) {
        L.Log("GameScreen.resize(" + width + " " + height + ")");
        // Viewports update without recentring (false). The camera spans the virtual width and
        // height and sits at distance on +z looking at the origin, so the card is drawn centred at
        // (0, 0).
        stage.getViewport().update(width, height, false);
        stageMenu.getViewport().update(width, height, false);
        camera.viewportWidth = MainClass.width;
        camera.viewportHeight = MainClass.height;
        camera.position.set(0, 0, distance);
        camera.lookAt(0, 0, 0);
        camera.update();
    }

    @Override
    public void resume() {
        L.Log("GameScreen.resume()");
        showReward = false;
        // Reapplies the current window size, because the camera is only set up in resize.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Gold goes to systemPreferences and everything else to preferences. Each component then
     * writes its own keys, and both stores are flushed only at the end; until then, nothing
     * written by this method is saved to disk.
     */
    public void saveGame() {
        L.Log("**************SaveGame****************");
        game.manager.systemPreferences.putInteger("Gold", MainClass.gold);
        game.manager.preferences.putInteger("Money", MainClass.money);
        game.manager.preferences.putInteger("ActiveMoney", MainClass.activeMoney);
        game.manager.preferences.putInteger("ActiveCard", MainClass.activeCard);
        game.manager.preferences.putInteger("TaxSum", MainClass.taxSum);
        game.manager.preferences.putInteger("Life", MainClass.life);
        game.manager.preferences.putInteger("AllMoney", MainClass.allMoney);
        game.manager.preferences.putInteger("Kills", MainClass.kills);
        game.manager.preferences.putInteger("PlayCards", MainClass.playCards);
        game.manager.preferences.putInteger("PayHelpersSum", MainClass.payHelpersSum);
        game.manager.preferences.putInteger("PayHelpers_0", MainClass.payHelpers_0);
        game.manager.preferences.putInteger("PayHelpers_1", MainClass.payHelpers_1);
        game.manager.preferences.putInteger("PayHelpers_2", MainClass.payHelpers_2);
        game.manager.preferences.putInteger("PayHelpers_3", MainClass.payHelpers_3);
        game.manager.preferences.putInteger("MaxCards", MainClass.maxCards);
        game.manager.preferences.putInteger("MaxMoney", MainClass.maxMoney);
        businessMenu.save();
        categoriesGroup.save();
        card.save();
        buffsGroup.save();
        helpMenu.save();
        archMenu.save();
        iconsGroup.save();
        game.cardCenter.save();
        game.manager.preferences.flush();
        game.manager.systemPreferences.flush();
    }

    @Override
    public void show() {
        L.Log("GameScreen show()");
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Deals the deck from the offscreen stack to the card's start position, each image fading in
     * from 0.85 alpha. Delays run from 0.105 s for index 9 to 1.05 s for index 0, so index 9 moves
     * first and arrives at 0.605 s. When startLoad is true, its arrival alone puts the card into
     * LOAD and shows the icons.
     */
    public void showAnimationDeckAdd(boolean startLoad) {
        game.manager.playSound(Manager.SOUNDS.openDeck);
        for (int i = cardsDeckArray.size - 1; i >= 0; i--) {
            cardsDeckArray.get(i).setPosition(MainClass.x0 - wCard, 1486.5f);
            cardsDeckArray.get(i).setRotation(0);
            cardsDeckArray.get(i).getColor().a = 0.85f;
            final int index = i;
            cardsDeckArray.get(i).addAction(Actions.sequence(Actions.delay((cardsDeckArray.size - i) * 0.105f),
                    Actions.parallel(
                            Actions.fadeIn(0.5f, Interpolation.pow3Out),
                            Actions.moveTo(card.getPos0().x, card.getPos0().y, 0.5f, Interpolation.pow3Out)
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (startLoad && index == 9) {
                                card.setState_card(Card.STATE_CARD.LOAD);
                                iconsGroup.showIcon();
                            }
                        }
                    })
            ));
        }
    }

    /**
     * Counts the kill. clearActions makes a new kill restart the blood effect; the image appears
     * after 0.1 s at full alpha and fades over 1 s, staying at alpha 0 rather than hidden.
     */
    public void showKillEvent() {
        MainClass.kills++;
        game.manager.playSound(Manager.SOUNDS.shoot);
        Manager.vibrate(100);
        imageEventBlood.clearActions();
        imageEventBlood.getColor().a = 1;
        imageEventBlood.addAction(Actions.sequence(Actions.delay(0.1f), Actions.visible(true), Actions.fadeOut(1f)));
    }

    /**
     * The sum arrives in thousands. A gain is raised to at least newSum / 25000 × HelpMenu.price,
     * capped at 3 × price; for example, 5 becomes 5000, and with price 100000 the floor is 20000,
     * so 20000 is paid. A loss has a floor of -10,000,000, so -3 pays -3000 and -20000 is limited
     * to -10,000,000. Inputs beyond about ±2,147,483 overflow when multiplied by 1000. Zero is
     * shown in red with no plus sign.
     */
    public void showMoneyEvent(int newSum) {
        newSum *= 1000;
        game.manager.playSound(Manager.SOUNDS.money);
        int minMoney = -10000000;
        if (newSum > 0) {
            minMoney = (int) (newSum / 25000f * HelpMenu.price);
            if (minMoney > HelpMenu.price * 3) minMoney = HelpMenu.price * 3;
        }
        playerPanelGroup.addMoney(Math.max(newSum, minMoney)); // добавляем бабки на карточку
        labelEventMoney.clearActions();
        labelEventMoney.getColor().a = 1;
        labelEventMoney.setColor(Color.valueOf(newSum > 0 ? "34c402" : "ac0000"));
        labelEventMoney.setY(card.getPos0().y);
        labelEventMoney.setText((newSum > 0 ? "+" : "") + Math.max(newSum, minMoney) + " $");
        labelEventMoney.setVisible(true);
        // The label drops 122 units with a bounce, vibrates on landing, then waits 0.5 s, fades
        // out and hides.
        labelEventMoney.addAction(Actions.sequence(Actions.moveBy(0, -122, 0.3f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Manager.vibrate(100);
                    }
                }),
                Actions.delay(0.5f),
                Actions.fadeOut(0.3f),
                Actions.visible(false)));
    }


    /**
     * DEATH has no branch in changeState, and render treats it like NONE.
     */
    public enum STATE_GAME {GAME, DEATH, NONE}
}
