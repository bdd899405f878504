/*
 * Builds the game's start screen as one scene2d group on a 3840-square canvas: the current hero's
 * card with a play strip, a list of past heroes read from a save file, and full-screen submenus
 * for settings, statistics, story selection and hero renaming. Each submenu is a child group that
 * starts hidden. Their overridden setVisible methods do the work on open and close, such as
 * loading story icons, opening the keyboard, or reloading text when the language or story changed
 * while the submenu was open. Settings, gold, story ownership and the active story are written to
 * the manager's preferences. showActiveHero plays the entry animation, and updateDeathStartMenu
 * adds the dead hero to the list and then chains back into showActiveHero.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.Actors.HeroCell;
import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.HistoryInfo;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import java.util.Locale;

public class StartMenu extends Group {
    /**
     * Keys of the key=value pairs inside each HeroSave record. loadHeroCells matches them with a
     * switch, so these strings must match the file's keys exactly.
     */
    public static final String money = "Money";
    public static final String name = "Name";
    public static final String season = "Season";
    public static final String xMark = "xMarl";
    /**
     * Filled by loadHeroCells from the "HeroSave" file, one entry per past hero, in file order.
     */
    public final Array<PlayerDeath> playerDeathArray = new Array<>();
    /**
     * settings, statistics and histories are added to this menu, hidden, through createSubMenu.
     * langListGroup lives inside settingsGroup, so it is drawn only while settingsGroup is visible
     * too.
     */
    public final Group statisticsGroup, historiesGroup, settingsGroup, langListGroup;
    public Label labelGold;
    public final Image hardIcon;
    public final HeroCell activeHero;
    /**
     * Assigned on every loadHeroCells call, whether or not the file exists.
     */
    public FileHandle fileHeroes;
    public Image playIcon;
    /**
     * Set by History.setActive to the info of the story whose name equals MainClass.activeHistory;
     * null until such a story is found.
     */
    public HistoryInfo activeHistoryInfo;
    private final MainClass game;
    /**
     * Cells in the order they were added; the list size gives the next cell's slot when a hero
     * dies.
     */
    private final Array<HeroCell> heroCells;
    private final MyGroupMoved heroCellsGroup;
    private final Label labelActiveHistory;
    private final MyButton buttonLeaveHard;
    /**
     * rose and roseDeath share a position. rose fades in on each showActiveHero, while roseDeath
     * is a copy that plays the falling animation on death, so rose can simply be hidden without
     * being moved. The three lines are dark red bars drawn across the Sound, Music and Voice
     * labels whenever that volume is 0.
     */
    private final Image rose, roseDeath, noSoundLine, noMusicLine, noVoiceLine;
    private final Array<MyButton> buttonsLangList;
    private final Array<Label> labelStatsArray;
    private final Group editNameGroup;
    private final Array<History> historyGroupArray;
    /**
     * Null until the constructor creates it further down. editNameGroup's setVisible(false) runs
     * before that, which is why only the visible branch of that override touches the field.
     */
    private TextField textFiledEditName = null;
    /**
     * Snapshots taken when the language list or the histories menu opens; on close they are
     * compared with the current values to decide whether a reload is needed.
     */
    private String loadedLang;
    private String loadedHistory;
    /**
     * Builds every actor once. Order matters, because several overridden setVisible methods
     * already run during construction (through createSubMenu and explicit setVisible(false) calls)
     * and read fields that must be set by then: loadedLang and loadedHistory here, and
     * historyGroupArray before historiesGroup.
     */
    public StartMenu(final MainClass mainClass) {
        game = mainClass;
        loadedLang = Manager.language;
        loadedHistory = MainClass.activeHistory;
        // The menu covers the whole 3840 by 3840 virtual area, so the 1920 used throughout is its
        // centre on both axes.
        setSize(3840, 3840);
        // An empty ActorGestureListener still reports touch-down events as handled, so touch-downs
        // anywhere in this menu are marked handled here.
        addListener(new ActorGestureListener() { });
        Actor actor = new Image(mainClass.manager.getRegion("Bg"));
        actor.setSize(3840, 3840);
        // Returning true claims any touch that lands on bare background, so it ends at this image.
        actor.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        addActor(actor);
        heroCells = new Array<>();
        // Container for the past-hero cells, filled by loadHeroCells and updateDeathStartMenu;
        // both call reposition after adding cells.
        heroCellsGroup = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(0, 400), new Vector2(getWidth(), 1270));
        heroCellsGroup.setRevers(true);
        heroCellsGroup.setUpTarget(true);
        addActor(heroCellsGroup);
        // The play strip is a full-width, 550-high bar made from the Pixel region and tinted like
        // a button. Centred on y 1920, it spans 1645 to 2195, and the restart button and the rose
        // are placed from those bounds.
        Actor actorPlay = new Image(mainClass.manager.getRegion("Pixel"));
        final Color colorNormal = L.getColor(18, 1f);
        final Color colorPressed = L.getColor(14, 1f);
        actorPlay.setColor(colorNormal);
        actorPlay.setSize(3840, 550);
        actorPlay.setPosition(0, 1920f - actorPlay.getHeight() / 2);
        actorPlay.addListener(new ActorGestureListener() {
            // The colour swaps between pressed and normal on touch down and up. The click sound
            // plays on touch down, before any tap is recognised.
            @Override public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ((Image) event.getListenerActor()).setColor(colorPressed);
                mainClass.manager.playSound(Manager.SOUNDS.click);
            }
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                // Starting a game blocks input with setStopTouch(true). The play icon switches to
                // an endless spin of 360 then 180 degrees, which takes 1.22 seconds per cycle, and
                // this menu's own actions are cleared before MainClass.switchGame receives its
                // three callbacks.
                L.Log("startGame");
                mainClass.manager.playSound(Manager.SOUNDS.startGame);
                MainClass.setStopTouch(true);
                playIcon.clearActions();
                playIcon.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-360, 0.61f), Actions.rotateBy(-180, 0.61f))));
                clearActions();
                MainClass.switchGame(0.45f, 0, 0.45f, () -> {
                    // The first callback stops the music, the second hides the menu and picks
                    // prologue or game, and the third is empty.
                    mainClass.manager.stopMusic();
                }, () -> {
                    mainClass.startMenu.setVisible(false);
                    // The prologue shows once per season. The first start stores story-<season> as
                    // true, for example story-2 for season 2, so later starts go straight to the
                    // GAME state with game music.
                    if (!mainClass.manager.preferences.getBoolean("story-" + MainClass.season, false)){
                        mainClass.manager.preferences.putBoolean("story-" + MainClass.season, true);
                        mainClass.prologGroup.showProlog();
                    }
                    else {
                        mainClass.gameScreen.changeState(GameScreen.STATE_GAME.GAME);
                        mainClass.manager.playMusic(Manager.MUSIC_TYPE.game);
                    }
                }, () -> {
                });
            }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                ((Image)event.getListenerActor()).setColor(colorNormal);
            }
        });
        addActor(actorPlay);
        // The skull icon is shown only in hard mode (see showActiveHero); tapping it shows the
        // Final4 text in a popup.
        hardIcon = new Image(mainClass.manager.getRegion("Scull"));
        hardIcon.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                mainClass.popUp.showPopUp(mainClass.manager.getText("Final4"), "Close", null);
            }
        });
        hardIcon.setOrigin(Align.center);
        // Centred horizontally at y 3232 before any scaling; the centre origin lets showActiveHero
        // scale and rotate it in place.
        hardIcon.setPosition(1920f - hardIcon.getWidth() / 2, 3232f - hardIcon.getHeight() / 2);
        addActor(hardIcon);
        // Shown by showActiveHero only when the active story is not "main". The Back region's
        // height puts it in the same top row as the Back buttons.
        labelActiveHistory = new Label("Active History", Manager.styleLumber50White);
        labelActiveHistory.setFontScale(2f);
        labelActiveHistory.setAlignment(Align.center);
        labelActiveHistory.setSize(labelActiveHistory.getPrefWidth(), labelActiveHistory.getPrefHeight());
        labelActiveHistory.setPosition(1920f - labelActiveHistory.getWidth() / 2,
                3765f - mainClass.manager.getRegion("Back").getRegionHeight() / 2f - labelActiveHistory.getHeight() / 2f);
        addActor(labelActiveHistory);
        MyButton myButton;
        // The restart button sits 60 units above the play strip. Confirming passes whether hard
        // mode is on (hard > 0) to restartGame.
        myButton = new MyButton(mainClass, mainClass.manager.getRegion("PanelHeroCell"), 0, 0, 834, 244);
        myButton.addLabel(mainClass.manager.getText("RestartGame"), Manager.styleLumber50White, 1.6f);
        myButton.setPosition(1920f - myButton.getWidth() / 2f, actorPlay.getY() + actorPlay.getHeight() + 60);
        myButton.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                mainClass.popUp.showPopUp("Restart0", "Yes", () -> {
                    mainClass.restartGame(MainClass.hard > 0);
                }, "No", null);
            }
        });
        addActor(myButton);
        // Stacked 60 units above the restart button. Confirming writes Hard=0 and flushes at once,
        // clears MainClass.hard, and hides both the skull and this button; showActiveHero also
        // recomputes this button's visibility from hard each time.
        buttonLeaveHard = new MyButton(mainClass, mainClass.manager.getRegion("PanelHeroCell"), 0, 0, 834, 244);
        buttonLeaveHard.addLabel(mainClass.manager.getText("LeaveHard"), Manager.styleLumber50White, 1.6f);
        buttonLeaveHard.setPosition(1920f - buttonLeaveHard.getWidth() / 2f, myButton.getY() + myButton.getHeight() + 60);
        buttonLeaveHard.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                mainClass.popUp.showPopUp("LeaveSure", "Yes", ()->{
                    mainClass.manager.preferences.putInteger("Hard", 0);
                    mainClass.manager.preferences.flush();
                    MainClass.hard = 0;
                    hardIcon.setVisible(false);
                    buttonLeaveHard.setVisible(false);
                }, "No", null);
            }
        });
        addActor(buttonLeaveHard);
        // Starts fully transparent and untouchable, and showActiveHero fades it in each time. It
        // sits 163 units right of MainClass.x0, vertically centred on the play strip.
        rose = new Image(mainClass.manager.getRegion("IconRose"));
        rose.setOrigin(Align.center);
        rose.getColor().a = 0;
        rose.setTouchable(Touchable.disabled);
        rose.setPosition(MainClass.x0 + 163, actorPlay.getY() + actorPlay.getHeight() / 2f - rose.getHeight() / 2f);
        addActor(rose);
        // Starts hidden; updateDeathStartMenu moves it back to rose's spot before each fall
        // animation.
        roseDeath = new Image(mainClass.manager.getRegion("IconRose"));
        roseDeath.setOrigin(Align.center);
        roseDeath.setVisible(false);
        roseDeath.setTouchable(Touchable.disabled);
        roseDeath.setPosition(rose.getX(), rose.getY());
        addActor(roseDeath);
        MyButton buttonSettings = new MyButton(mainClass, mainClass.manager.getRegion("Settings"));
        // Anchored top-right with a 75-unit margin from MainClass.x0 + wVirtualSize and from the
        // top edge at 3840. The Statistics, WriteUs and Rate buttons below are centred on its x
        // and stacked with 75-unit gaps.
        buttonSettings.setPosition(MainClass.x0 + MainClass.wVirtualSize - buttonSettings.getWidth() - 75, 3840f - buttonSettings.getHeight() - 75);
        buttonSettings.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                settingsGroup.setVisible(true);
            }
        });
        addActor(buttonSettings);
        MyButton buttonStatistics = new MyButton(mainClass, mainClass.manager.getRegion("Statistic"));
        buttonStatistics.setPosition(buttonSettings.getX() + buttonSettings.getWidth() / 2 - buttonStatistics.getWidth() / 2, buttonSettings.getY() - buttonStatistics.getHeight() - 75);
        buttonStatistics.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                // Statistics text is rebuilt from the MainClass counters on every open, so it
                // shows the values as they are at that moment.
                updateStatistics();
                statisticsGroup.setVisible(true);
            }
        });
        addActor(buttonStatistics);
        MyButton buttonWriteUs = new MyButton(mainClass, mainClass.manager.getRegion("WriteUs"));
        buttonWriteUs.setPosition(buttonSettings.getX() + buttonSettings.getWidth() / 2 - buttonWriteUs.getWidth() / 2, buttonStatistics.getY() - buttonWriteUs.getHeight() - 75);
        buttonWriteUs.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                MainClass.helper.writeUs();
            }
        });
        addActor(buttonWriteUs);
        MyButton buttonRate = new MyButton(mainClass, mainClass.manager.getRegion("Rate"));
        buttonRate.setPosition(buttonSettings.getX() + buttonSettings.getWidth() / 2 - buttonRate.getWidth() / 2, buttonWriteUs.getY() - buttonRate.getHeight() - 75);
        buttonRate.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                // With MainClass.debug set and a console present, this button toggles the console
                // instead of calling rateGame.
                if (MainClass.debug && mainClass.console != null) mainClass.console.setVisible(!mainClass.console.isVisible());
                else MainClass.helper.rateGame();
            }
        });
        addActor(buttonRate);
        // Dark strip, 400 high, along the bottom edge; the Histories button is centred inside it.
        actor = new Image(mainClass.manager.getRegion("Pixel"));
        actor.setColor(Color.valueOf("121212"));
        actor.setSize(3840, 400);
        addActor(actor);
        MyButton buttonHistories = new MyButton(mainClass, mainClass.manager.getRegion("PanelHeroCell"), 0, 0, 1076, 244);
        buttonHistories.addLabel(mainClass.manager.getText("Histories"), Manager.styleLumber50White, 1.6f);
        buttonHistories.setPosition(1920f - buttonHistories.getWidth() / 2f, actor.getHeight() / 2f - buttonHistories.getHeight() / 2f);
        buttonHistories.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                historiesGroup.setVisible(true);
            }
        });
        addActor(buttonHistories);
        Image image = new Image(mainClass.manager.getRegion("Gun"));
        // Right-aligns the gun icon with a right margin of (button height - icon height) / 2, the
        // same as the gaps above and below it.
        image.setPosition(buttonHistories.getWidth() - image.getWidth() - (buttonHistories.getHeight() - image.getHeight()) / 2, buttonHistories.getHeight() / 2 - image.getHeight() / 2);
        image.getColor().a = 0.25f;
        buttonHistories.addActor(image);
        playIcon = new Image(mainClass.manager.getRegion("Play"));
        // The rotation origin is at x 47 rather than the centre, so spins turn about that point.
        // The icon waits just beyond x0 + wVirtualSize until showActiveHero slides it in.
        playIcon.setOrigin(47, playIcon.getHeight() / 2);
        playIcon.setX(MainClass.x0 + MainClass.wVirtualSize);
        playIcon.setTouchable(Touchable.disabled);
        addActor(playIcon);
        // The current hero's card, 1128 by 330 at text scale 1.8. It starts off the left edge, and
        // showActiveHero slides it to the centre. Tapping opens the rename popup, and the card
        // grows to 1.02 while pressed.
        activeHero = new HeroCell(mainClass, "name", (MainClass.activeMoney + " $"), Manager.styleLumber50White, 1128f, 330f, 1.8f);
        activeHero.setOrigin(Align.center);
        activeHero.setX(MainClass.x0 - activeHero.getWidth());
        activeHero.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                L.Log("Active Hero Tap");
                editNameGroup.setVisible(true);
            }

            @Override public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                activeHero.setScale(1.02f, 1.02f);
            }

            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                activeHero.setScale(1f, 1f);
            }
        });
        addActor(activeHero);
        image = new Image(mainClass.manager.getRegion("EditName"));
        image.setTouchable(Touchable.disabled);
        image.getColor().a = 0.6f;
        // Edit mark in the card's bottom-right corner, inset 15 units, drawn at 60% opacity and
        // untouchable so taps reach the card.
        image.setPosition(activeHero.getWidth() - image.getWidth() - 15, 15);
        activeHero.addActor(image);
        // Only adds logging; otherwise it behaves as a plain Group.
        settingsGroup = new Group() {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                L.Log("settingsGroup.setVisible=" + visible);
            }
        };
        createSubMenu(settingsGroup, "Settings");
        // createSubMenu's Back button only hides the group. This extra listener on the child named
        // BackButton also runs hideSettings, so closing settings with that button saves the values
        // to systemPreferences.
        for (Actor v : settingsGroup.getChildren()){
            if (v.getName() != null) {
                if (v.getName().equals("BackButton")){
                    v.addListener(new ActorGestureListener() {
                        @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                            hideSettings();
                        }
                    });
                }
            }
        }
        Label labelSettings;
        labelSettings = new Label(mainClass.manager.getText("Sound"), Manager.styleLumber50White);
        labelSettings.setTouchable(Touchable.disabled);
        labelSettings.setAlignment(Align.center);
        labelSettings.setFontScale(2f);
        labelSettings.setWidth(MainClass.wVirtualSize);
        // Rows sit at fixed heights: 2450, 2050, 1650, 1250 and 750 for Sound, Music, Voice,
        // Vibration and Language. Each control is placed 150 units below its label.
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 2450f - labelSettings.getPrefHeight() / 2f);
        settingsGroup.addActor(labelSettings);
        noSoundLine = new Image(mainClass.manager.getRegion("Pixel"));
        noSoundLine.setTouchable(Touchable.disabled);
        noSoundLine.setColor(0.42f, 0f, 0f, 1f);
        // The strike line is 62 units wider than the label text and 11 high, centred on the label.
        noSoundLine.setSize(labelSettings.getPrefWidth() + 62, 11);
        noSoundLine.setPosition(1920f - noSoundLine.getWidth() / 2f, labelSettings.getY() + labelSettings.getHeight() / 2f - noSoundLine.getHeight() / 2f);
        noSoundLine.setVisible(MainClass.sound == 0);
        settingsGroup.addActor(noSoundLine);
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle(new TextureRegionDrawable(mainClass.manager.getRegion("SliderBg")),
                new TextureRegionDrawable(mainClass.manager.getRegion("SliderKnob")));
        // A range of 0 to 100 in steps of 1 matches the integer volume kept in MainClass.sound.
        Slider slider = new Slider(0, 100, 1, false, sliderStyle);
        slider.setWidth(1400);
        slider.setPosition(1920f - slider.getWidth() / 2, labelSettings.getY() - 150 - slider.getHeight() / 2f);
        slider.setValue(MainClass.sound);
        // Writes back only while the user is dragging, cast to int. The value reaches preferences
        // only through hideSettings. Returning false leaves the event unhandled for other
        // listeners.
        slider.addListener(event -> {
            Slider sl = (Slider) event.getListenerActor();
            if (sl.isDragging()){
                MainClass.sound = (int) sl.getValue();
                noSoundLine.setVisible(MainClass.sound == 0);
            }
            return false;
        });
        settingsGroup.addActor(slider);

        labelSettings = new Label(mainClass.manager.getText("Music"), Manager.styleLumber50White);
        labelSettings.setTouchable(Touchable.disabled);
        labelSettings.setAlignment(Align.center);
        labelSettings.setFontScale(2f);
        labelSettings.setWidth(MainClass.wVirtualSize);
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 2050f - labelSettings.getPrefHeight() / 2f);
        settingsGroup.addActor(labelSettings);
        noMusicLine = new Image(mainClass.manager.getRegion("Pixel"));
        noMusicLine.setTouchable(Touchable.disabled);
        noMusicLine.setColor(0.42352942f, 0f, 0f, 1f);
        noMusicLine.setSize(labelSettings.getPrefWidth() + 62, 11);
        noMusicLine.setPosition(1920f - noMusicLine.getWidth() / 2f, labelSettings.getY() + labelSettings.getHeight() / 2f - noMusicLine.getHeight() / 2f);
        noMusicLine.setVisible(MainClass.music == 0);
        settingsGroup.addActor(noMusicLine);
        slider = new Slider(0, 100, 1, false, sliderStyle);
        slider.setWidth(1400);
        slider.setPosition(1920f - slider.getWidth() / 2, labelSettings.getY() - 150 - slider.getHeight() / 2f);
        slider.setValue(MainClass.music);
        slider.addListener(event -> {
            Slider sl = (Slider) event.getListenerActor();
            if (sl.isDragging()){
                // Unlike sound, music reacts only to an actual change, and then calls
                // updateMusicVolume right away. Dragging to 0, for example, shows the strike line
                // and applies the new volume at once.
                if (MainClass.music != (int) sl.getValue()){
                    MainClass.music = (int) sl.getValue();
                    noMusicLine.setVisible(MainClass.music == 0);
                    mainClass.manager.updateMusicVolume();
                }
            }
            return false;
        });
        settingsGroup.addActor(slider);

        labelSettings = new Label(mainClass.manager.getText("Voice"), Manager.styleLumber50White);
        labelSettings.setTouchable(Touchable.disabled);
        labelSettings.setAlignment(Align.center);
        labelSettings.setFontScale(2f);
        labelSettings.setWidth(MainClass.wVirtualSize);
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 1650f - labelSettings.getPrefHeight() / 2f);
        settingsGroup.addActor(labelSettings);
        noVoiceLine = new Image(mainClass.manager.getRegion("Pixel"));
        noVoiceLine.setTouchable(Touchable.disabled);
        noVoiceLine.setColor(0.42352942f, 0f, 0f, 1f);
        noVoiceLine.setSize(labelSettings.getPrefWidth() + 62, 11);
        noVoiceLine.setPosition(1920f - noVoiceLine.getWidth() / 2f, labelSettings.getY() + labelSettings.getHeight() / 2f - noVoiceLine.getHeight() / 2f);
        noVoiceLine.setVisible(MainClass.voice == 0);
        settingsGroup.addActor(noVoiceLine);
        slider = new Slider(0, 100, 1, false, sliderStyle);
        slider.setWidth(1400);
        slider.setPosition(1920f - slider.getWidth() / 2, labelSettings.getY() - 150 - slider.getHeight() / 2f);
        slider.setValue(MainClass.voice);
        slider.addListener(event -> {
            Slider sl = (Slider) event.getListenerActor();
            if (sl.isDragging()){
                // Voice only stores the value and toggles its strike line; no volume call is made
                // here.
                if (MainClass.voice != (int) sl.getValue()){
                    MainClass.voice = (int) sl.getValue();
                    noVoiceLine.setVisible(MainClass.voice == 0);
                }
            }
            return false;
        });
        settingsGroup.addActor(slider);

        labelSettings = new Label(mainClass.manager.getText("Vibration"), Manager.styleLumber50White);
        labelSettings.setTouchable(Touchable.disabled);
        labelSettings.setAlignment(Align.center);
        labelSettings.setFontScale(2f);
        labelSettings.setWidth(MainClass.wVirtualSize);
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 1250f - labelSettings.getPrefHeight() / 2f);
        settingsGroup.addActor(labelSettings);
        // Two-state switch. Each tap flips MainClass.vibration, shows the new state and calls
        // Manager.vibrate(30). The value is saved by hideSettings.
        final MyButton buttonVibration = new MyButton(mainClass, mainClass.manager.getRegion("SwitchOn"), mainClass.manager.getRegion("SwitchOff"));
        buttonVibration.setState(MainClass.vibration);
        buttonVibration.setPosition(1920f - buttonVibration.getWidth() / 2f, labelSettings.getY() - 150 - buttonVibration.getHeight() / 2f);
        buttonVibration.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                MainClass.vibration = !MainClass.vibration;
                buttonVibration.setState(MainClass.vibration);
                Manager.vibrate(30);
            }
        });
        settingsGroup.addActor(buttonVibration);
        labelSettings = new Label(mainClass.manager.getText("Language"), Manager.styleLumber50White);
        labelSettings.setTouchable(Touchable.disabled);
        labelSettings.setAlignment(Align.center);
        labelSettings.setFontScale(2f);
        labelSettings.setWidth(MainClass.wVirtualSize);
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 750);
        settingsGroup.addActor(labelSettings);
        // Language choices take effect only when this list closes. Opening records the current
        // language in loadedLang, and closing calls changeLanguage if Manager.language now
        // differs. The setVisible(false) just below runs while loadedLang still equals
        // Manager.language, so nothing reloads during construction.
        langListGroup = new Group(){
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (!visible){
                    if (!loadedLang.equals(Manager.language))changeLanguage(Manager.language);
                }
                else loadedLang = Manager.language;
            }
        };
        langListGroup.setVisible(false);
        actorPlay = new Image(mainClass.manager.getRegion("Pixel"));
        actorPlay.setColor(Color.valueOf("181818"));
        actorPlay.setSize(3840, 3840);
        langListGroup.addActor(actorPlay);
        // Scrolling column of language buttons, one per entry in manager.langList, each 200 high
        // and as wide as wVirtualSize.
        final MyGroupMoved languageGroup = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(MainClass.x0, 0), new Vector2(MainClass.wVirtualSize, 3840));
        buttonsLangList = new Array<>();
        langListGroup.addActor(languageGroup);

        for (final String langCode : mainClass.manager.langList){
            MyButton myButtonLang = new MyButton(mainClass, mainClass.manager.getRegion("Pixel"), MainClass.wVirtualSize, 200f, true);
            buttonsLangList.add(myButtonLang);
            myButtonLang.getImage().setColor(Color.valueOf("181818"));
            myButtonLang.addLabel(langCode + " | " + mainClass.manager.getText(langCode), Manager.styleRoboto65White, 1);
            // The current language starts highlighted in 353535; the others use 181818.
            if (Manager.language.equals(langCode)) myButtonLang.getImage().setColor(Color.valueOf("353535"));
            myButtonLang.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // A tap resets every button to 181818, highlights the tapped one and only sets
                    // Manager.language. Nothing is reloaded until the list closes.
                    for (MyButton b : buttonsLangList) b.getImage().setColor(Color.valueOf("181818"));
                    myButtonLang.getImage().setColor(Color.valueOf("353535"));
                    Manager.language = langCode;
                }
            });
            languageGroup.addActor(myButtonLang);
        }
        languageGroup.reposition(0, 5, 1);
        // This list's Back button just hides the list, which runs the language check in the
        // override above.
        MyButton l_button = new MyButton(mainClass, mainClass.manager.getRegion("Back"));
        l_button.setPosition(MainClass.x0 + 75, 3765f - l_button.getHeight());
        l_button.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                langListGroup.setVisible(false);
            }
        });
        langListGroup.addActor(l_button);
        // The actorPlay variable is reused for the language selector: a 640 by 170 black button,
        // 150 units below the Language label, labelled with the current language's text. Tapping
        // it opens the list.
        actorPlay = new MyButton(mainClass, mainClass.manager.getRegion("Pixel"));
        actorPlay.setSize(640, 170);
        ((MyButton) actorPlay).getImage().setSize(actorPlay.getWidth(), actorPlay.getHeight());
        ((MyButton) actorPlay).getImage().setColor(Color.BLACK);
        ((MyButton) actorPlay).getImage().setOrigin(Align.center);
        actorPlay.setPosition(1920f - actorPlay.getWidth() / 2, labelSettings.getY() - 150 - actorPlay.getHeight() / 2f);
        ((MyButton) actorPlay).addLabel(mainClass.manager.getText(Manager.language), Manager.styleLumber50White, 1.6f);
        actorPlay.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                langListGroup.setVisible(true);
            }
        });
        settingsGroup.addActor(actorPlay);
        // Version string from MainClass.helper, placed 10 units above the bottom.
        labelSettings = new Label(MainClass.helper.getVersion(), Manager.styleLumber50White);
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, 10);
        settingsGroup.addActor(labelSettings);
        // Added last, so the language list draws over every other settings child.
        settingsGroup.addActor(langListGroup);

        statisticsGroup = new Group();
        createSubMenu(statisticsGroup, "Statistics");
        labelStatsArray = new Array<>();
        MyGroupMoved groupMoved = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(MainClass.x0, 300), new Vector2(MainClass.wVirtualSize, 3240));
        statisticsGroup.addActor(groupMoved);
        Label labelStats;
        // Each name is both the label's actor name and the switch key in updateStatistics, and its
        // caption comes from the text key Stat-<name>. A name with no case there shows only its
        // caption.
        String [] nameArray = {"AllMoney", "Death", "Kills", "PlayCards", "PayHelpersSum", "PayHelpers_0", "PayHelpers_1", "PayHelpers_2", "PayHelpers_3", "MaxMoney", "MaxCards"};
        for (int i = 0; i < nameArray.length; i++){
            final String name = nameArray[i];
            // Placeholder text; updateStatistics replaces it when the Statistics button opens the
            // group.
            labelStats = new Label("000", Manager.styleLumber50White);
            labelStats.setFontScale(1.4f);
            labelStats.setAlignment(Align.left);
            labelStats.setSize(MainClass.wVirtualSize * 0.90f, 100);
            labelStats.setName(name);
            labelStatsArray.add(labelStats);
            groupMoved.addActor(labelStats);
        }
        groupMoved.reposition(0, 120, 1);
        // Centres the list vertically on 1920 and stores that y as its minimum position.
        groupMoved.setY(1920f - groupMoved.getHeight() / 2f);
        groupMoved.setPosMin(groupMoved.getY());

        //Edit Hero Name
        editNameGroup = new Group(){
            @Override
            public void setVisible(boolean visible) {
                if (!visible){
                    mainClass.stage.unfocusAll();
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
                else{
                    Gdx.input.setOnscreenKeyboardVisible(true);
                    mainClass.stage.setKeyboardFocus(textFiledEditName);
                    textFiledEditName.setText(activeHero.getHeroName());
                    textFiledEditName.setCursorPosition(textFiledEditName.getText().length());
                }
                super.setVisible(visible);
            }
        };
        editNameGroup.setVisible(false);
        addActor(editNameGroup);
        // bg
        actor = new Image(mainClass.manager.getRegion("Pixel"));
        actor.setColor(0, 0, 0, 0.3f);
        actor.setSize(3840, 3840);
        // Translucent full-screen backdrop. A touch down anywhere outside the popup closes it
        // without saving.
        actor.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                editNameGroup.setVisible(false);
            }
        });
        editNameGroup.addActor(actor);
        //popUp
        Actor editBgPopUp = new Image(mainClass.manager.getRegion("PanelPopUp"));
        editBgPopUp.setSize(1546, 674);
        editBgPopUp.setPosition(1920f - editBgPopUp.getWidth() / 2f, 1920f - editBgPopUp.getHeight() / 2f);
        editNameGroup.addActor(editBgPopUp);

        //text field
        TextField.TextFieldStyle textFieldStyle;
        textFieldStyle = new TextField.TextFieldStyle(mainClass.manager.getFont(Manager.FONTS.ROBOTO65), Color.BLACK, new TextureRegionDrawable(mainClass.manager.getRegion("Cursor"))
                , new TextureRegionDrawable(mainClass.manager.getRegion("PixelSelection")), new TextureRegionDrawable(mainClass.manager.getRegion("Pixel")));
        textFiledEditName = new TextField("", textFieldStyle);
        textFiledEditName.setAlignment(Align.center);
        textFiledEditName.setSize(1214, 176);
        textFiledEditName.setPosition(1920f - textFiledEditName.getWidth() / 2f, editBgPopUp.getY() + editBgPopUp.getHeight() / 2f - textFiledEditName.getHeight() / 2f);
        // The field caps names at 23 characters.
        textFiledEditName.setMaxLength(23);
        editNameGroup.addActor(textFiledEditName);
        //кнопки

        //accept
        MyButton editButtonAccept = new MyButton(mainClass, 754, 136);
        // Accept takes the right half of the popup, starting at its centre, and Cancel the left
        // half. Both are centred vertically in the gap between the popup's bottom and the field.
        editButtonAccept.setPosition(editBgPopUp.getX() + editBgPopUp.getWidth() / 2f, editBgPopUp.getY() + (textFiledEditName.getY() - editBgPopUp.getY()) / 2f - editButtonAccept.getHeight() / 2f);
        editButtonAccept.addLabel(mainClass.manager.getText("Accept"), Manager.styleLumber50White, 1.6f);
        editButtonAccept.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                // Blank input is normalised: a whitespace-only name such as "   " becomes "" and
                // then the literal string "null", which is what gets stored under HeroName. Any
                // name with a visible character is stored as typed, spaces included.
                String heroName = textFiledEditName.getText();
                if (heroName.trim().isEmpty())heroName = heroName.replaceAll("\\s+", "");
                if (heroName.isEmpty())heroName = "null";
                mainClass.manager.preferences.putString("HeroName", heroName);
                mainClass.manager.preferences.flush();
                // After the flush, both the card and the game screen's player panel are updated
                // from activeHero's name.
                activeHero.setHeroName();
                mainClass.gameScreen.playerPanelGroup.setNamePlayer(activeHero.getHeroName());
                editNameGroup.setVisible(false);
            }
        });
        editNameGroup.addActor(editButtonAccept);
        //cancel
        editButtonAccept = new MyButton(mainClass, 754, 136);
        editButtonAccept.setPosition(editBgPopUp.getX() + editBgPopUp.getWidth() / 2f - editButtonAccept.getWidth(), editBgPopUp.getY() + (textFiledEditName.getY() - editBgPopUp.getY()) / 2f - editButtonAccept.getHeight() / 2f);
        editButtonAccept.addLabel(mainClass.manager.getText("Cancel"), Manager.styleLumber50White, 1.6f);
        editButtonAccept.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                editNameGroup.setVisible(false);
            }
        });
        editNameGroup.addActor(editButtonAccept);
        //title
        labelSettings = new Label(mainClass.manager.getText("EnterName"), Manager.styleLumber50White);
        labelSettings.setFontScale(1.6f);
        labelSettings.setSize(labelSettings.getPrefWidth(), labelSettings.getPrefHeight());
        // The title sits above the field by the same distance the buttons sit below it.
        labelSettings.setPosition(1920f - labelSettings.getWidth() / 2f, textFiledEditName.getY() + textFiledEditName.getHeight() + (textFiledEditName.getY() - editBgPopUp.getY()) / 2f - labelSettings.getHeight() / 2f);
        editNameGroup.addActor(labelSettings);
        // Must exist before historiesGroup, because createSubMenu calls that group's
        // setVisible(false), which reads this array.
        historyGroupArray = new Array<>();
        // Opening loads every story's icon texture and records loadedHistory and the gold amount.
        // Closing unloads the icons and calls changeHistory if a different story became active
        // while the menu was open. During construction the array is still empty and loadedHistory
        // equals activeHistory, so the first hide does nothing.
        historiesGroup = new Group(){
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (!visible) {
                    if (historyGroupArray.size > 0)for (History history : historyGroupArray) history.dispose();
                    if (!loadedHistory.equals(MainClass.activeHistory))changeHistory();
                }
                else {
                    if (historyGroupArray.size > 0)for (History history : historyGroupArray) history.load();
                    loadedHistory = MainClass.activeHistory;
                    labelGold.setText(MainClass.gold);
                }
            }
        };
        createSubMenu(historiesGroup, "Histories");
        // One listener instance is shared by the plus image, the gold background and the gold
        // icon, so tapping any of them opens shopMenu and calls changeContent(0). Only the plus
        // image scales to 1.1 while pressed.
        final Image imagePlus = new Image(mainClass.manager.getRegionSub("PlusMoney"));
        imagePlus.setOrigin(Align.center);
        ActorGestureListener shopOpenListener = new ActorGestureListener() {
            @Override public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                imagePlus.setScale(1.1f);
                mainClass.manager.playSound(Manager.SOUNDS.click);
            }
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                mainClass.shopMenu.setVisible(true);
                mainClass.shopMenu.changeContent(0);
            }
            @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                imagePlus.setScale(1f);
            }
        };
        imagePlus.addListener(shopOpenListener);
        Actor goldBg;
        goldBg = new Image(mainClass.manager.getRegionSub("Pixel"));
        goldBg.setColor(0.168f, 0.168f, 0.168f, 1f);
        goldBg.setSize(354, 92);
        goldBg.addListener(shopOpenListener);
        historiesGroup.addActor(goldBg);
        historiesGroup.addActor(imagePlus);
        Actor goldIcon;
        goldIcon = new Image(mainClass.manager.getRegionSub("Gold"));
        goldIcon.setSize(goldBg.getHeight(), goldBg.getHeight());
        // The gold icon sits 480 units from the right edge, in the Back button row. The background
        // then starts at the icon's centre, so the icon overlaps its left half. The count is drawn
        // over the background, and the plus is centred on the background's right edge.
        goldIcon.setPosition(MainClass.x0 + MainClass.wVirtualSize - 480,
                3765f - mainClass.manager.getRegion("Back").getRegionHeight() / 2f - goldIcon.getHeight() / 2f);
        goldIcon.addListener(shopOpenListener);
        historiesGroup.addActor(goldIcon);
        labelGold = new Label("0", Manager.styleRoboto65White);
        labelGold.setTouchable(Touchable.disabled);
        labelGold.setSize(goldBg.getWidth(), goldBg.getHeight());
        labelGold.setAlignment(Align.center);
        historiesGroup.addActor(labelGold);
        goldBg.setPosition(goldIcon.getX() + goldIcon.getWidth() / 2, goldIcon.getY());
        labelGold.setPosition(goldBg.getX(), goldBg.getY());
        imagePlus.setPosition(goldBg.getX() + goldBg.getWidth() - imagePlus.getWidth() / 2f, goldBg.getY() + goldBg.getHeight() / 2f - imagePlus.getHeight() / 2f);

        // Holds one History card per story folder.
        MyGroupMoved groupMovedRadio = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(MainClass.x0, 0), new Vector2(MainClass.wVirtualSize, 3590));
        groupMovedRadio.setUpTarget(true);
        historiesGroup.addActor(groupMovedRadio);
        // Moves the card list to index 1, just above the submenu background and below the Back
        // button, title and gold widgets, so cards scrolled upward pass under them.
        groupMovedRadio.setZIndex(1);
        Json json = new Json();
        // Only subfolders of histories/ that contain index.om become stories. The folder name
        // becomes the story name, and index.om's contents, passed through L.decodeText, are parsed
        // as JSON into a HistoryInfo.
        for (FileHandle file : Gdx.files.internal("histories/" ).list()){
            if (Gdx.files.internal(file.path() + "/index.om").exists()){
                String name = file.nameWithoutExtension();
                History history = new History(name, json.fromJson(HistoryInfo.class, L.decodeText(Gdx.files.internal(file.path() + "/index.om").readString(), "kk")));
                historyGroupArray.add(history);
                groupMovedRadio.addActor(history);
            }
        }
        // Sorts by HistoryInfo.number in ascending order, so numbers 2, 0, 1 give the order 0, 1,
        // 2; reposition then lays the cards out in that order. The cast holds because only History
        // actors are added to this group.
        groupMovedRadio.getChildren().sort((actor1, actor2) -> Integer.compare(((History)actor1).info.number, ((History)actor2).info.number));
        groupMovedRadio.reposition(0, 120, 1);
        // Highlights the story whose name matches MainClass.activeHistory and records its info in
        // activeHistoryInfo.
        setHistory();
    }

    /**
     * Runs when the histories menu closes with a different story active. The game is saved first.
     * Then the old story's Data bundle is unloaded, the new one is loaded with the current
     * language's locale and waited for with finishLoading, it is installed as the data text, and
     * the game is reloaded. loadedHistory still names the old story at this point, which is what
     * the unload path needs.
     */
    private void changeHistory(){
        L.Log("Change History:=" + MainClass.activeHistory);
        game.gameScreen.saveGame();
        game.manager.unload("histories/" + loadedHistory + "/text/Data");
        I18NBundleLoader.I18NBundleParameter par= new I18NBundleLoader.I18NBundleParameter(new Locale(Manager.language));
        game.manager.load("histories/" + MainClass.activeHistory + "/text/Data", I18NBundle.class, par);
        game.manager.finishLoading();
        game.manager.setDataText(game.manager.get("histories/" + MainClass.activeHistory + "/text/Data", I18NBundle.class));
        game.loadGame();
    }

    /**
     * Rebuilds the whole UI for a new language. The manager switches language and recreates label
     * styles, then the old stage is disposed and a fresh one is created on viewportStatic. A
     * loading overlay named stopTouch, which claims every touch-down, and a loading image spinning
     * once every 2 seconds are added before createActors rebuilds the actors. The game is then
     * saved and reloaded, and settings are reopened through game.startMenu.
     */
    private void changeLanguage(String langCode){
        L.Log("changeLanguege=" + langCode);
        game.manager.changeLanguage(langCode);
        game.manager.createLabelStyles();
        game.stage.dispose();
        game.stage = new Stage();
        game.stage.setViewport(game.viewportStatic);
        MainClass.loading = new Group();
        MainClass.loading.setSize(3840, 3840);
        MainClass.loading.setPosition(0, 0);
        MainClass.loading.setName("stopTouch");
        MainClass.loading.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                L.Log("stopTouch");
                return true;
            }
        });
        MainClass.imageLoading = new Image(game.manager.get("texture/Loading.png", Texture.class));
        MainClass.imageLoading.addAction(Actions.forever(Actions.rotateBy(360, 2f)));
        MainClass.imageLoading.setOrigin(Align.center);
        MainClass.imageLoading.setPosition(1920f - MainClass.imageLoading.getWidth() / 2f, 1920f - MainClass.imageLoading.getHeight() / 2f);
        MainClass.loading.addActor(MainClass.imageLoading);
        game.stage.addActor(MainClass.loading);
        game.createActors();
        game.gameScreen.saveGame();
        game.loadGame();
        game.startMenu.settingsGroup.setVisible(true);
    }

    /**
     * Common frame for a submenu. It hides the group and adds it to this menu, then adds a
     * touch-claiming background, a Back button named BackButton that hides the group, and a title
     * from the text key. The title scale is 785 divided by the unscaled text width, capped at 2: a
     * text 500 wide gets about 1.57, and one 300 wide gets 2. Callers that need extra work on
     * close find the Back button by its name.
     */
    private void createSubMenu(final Group group, String title){
        group.setVisible(false);
        addActor(group);
        Actor actor;
        MyButton l_button;
        actor = new Image(game.manager.getRegion("Bg"));
        actor.setSize(3840, 3840);
        actor.addListener(new InputListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        group.addActor(actor);
        l_button = new MyButton(game, game.manager.getRegion("Back"));
        l_button.setName("BackButton");
        l_button.setPosition(MainClass.x0 + 75, 3765f - l_button.getHeight());
        l_button.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int pointer, int button) {
                group.setVisible(false);
            }
        });
        group.addActor(l_button);
        Label label = new Label(game.manager.getText(title), Manager.styleLumber50White);
        label.setAlignment(Align.center);
        float scale;
        scale = 785 / label.getWidth();
        label.setFontScale(scale > 2 ? 2 : scale);
        L.Log("test=" + game.manager.getText(title));
        L.Log("l.w=" + label.getWidth() + " scale=" + scale);
        label.setPosition(1920f - label.getWidth() / 2f, l_button.getY() + l_button.getHeight() / 2f - label.getHeight() / 2f);
        group.addActor(label);
    }

    /**
     * Tells every card whether it is the active one, matching by actor name, which is the story
     * folder name.
     */
    private void setHistory(){
        L.Log("setHistory()");
        for (History history : historyGroupArray){
            history.setActive(history.getName().equals(MainClass.activeHistory));
        }
    }

    /**
     * Fills each statistics label as "<Stat-name text>: value", with a $ suffix on money values.
     * MaxMoney and MaxCards take the larger of the running hero's value and the stored record, so
     * a current run of 500 beats a stored 300 and shows 500$.
     */
    private void updateStatistics(){
        for (Label label: labelStatsArray){
            StringBuilder text = new StringBuilder(game.manager.getText("Stat-" + label.getName()) + ": ");
            switch (label.getName()){
                case "AllMoney":
                    text.append(MainClass.allMoney);
                    text.append("$");
                    break;
                case "Death":
                    text.append(MainClass.life);
                    break;
                case "Kills":
                    text.append(MainClass.kills);
                    break;
                case "PlayCards":
                    text.append(MainClass.playCards);
                    break;
                case "PayHelpersSum":
                    text.append(MainClass.payHelpersSum);
                    text.append("$");
                    break;
                case "PayHelpers_0":
                    text.append(MainClass.payHelpers_0);
                    break;
                case "PayHelpers_1":
                    text.append(MainClass.payHelpers_1);
                    break;
                case "PayHelpers_2":
                    text.append(MainClass.payHelpers_2);
                    break;
                case "PayHelpers_3":
                    text.append(MainClass.payHelpers_3);
                    break;
                case "MaxMoney":
                    text.append(Math.max(MainClass.activeMoney, MainClass.maxMoney));
                    text.append("$");
                    break;
                case "MaxCards":
                    text.append(Math.max(MainClass.activeCard, MainClass.maxCards));
                    break;
            }
            label.setText(text.toString());
        }
    }

    /**
     * Skipping act while hidden pauses every action in the menu, such as the spinning play icon
     * and the skull animation, until the menu is shown again.
     */
    @Override
    public void act(float delta) {
        if (!isVisible())return;
        super.act(delta);
    }

    /**
     * Handles the back key from the innermost open layer outwards: rename popup, histories,
     * language list, settings, statistics. Only when none of them is open does the app exit. The
     * language list is checked before settings because it sits inside settingsGroup, so one press
     * closes only the list and runs its language check.
     */
    public void backKey() {
        if (editNameGroup.isVisible()){
            editNameGroup.setVisible(false);
            return;
        }
        if (historiesGroup.isVisible()){
            historiesGroup.setVisible(false);
            return;
        }
        if (langListGroup.isVisible()){
            langListGroup.setVisible(false);
            return;
        }
        if (settingsGroup.isVisible()){
            hideSettings();
            return;
        }
        if (statisticsGroup.isVisible()){
            statisticsGroup.setVisible(false);
            return;
        }
        Gdx.app.exit();
    }

    /**
     * Hides settings and saves them. The ad helper's volume is set to sound / 100, so 55 becomes
     * 0.55. Vibration, sound, music and voice are then written to systemPreferences and flushed.
     */
    public void hideSettings() {
        settingsGroup.setVisible(false);
        MainClass.adHelper.setVolume(MainClass.sound / 100f);
        game.manager.systemPreferences.putBoolean("Vibration", MainClass.vibration);
        game.manager.systemPreferences.putInteger("Sound", MainClass.sound);
        game.manager.systemPreferences.putInteger("Music", MainClass.music);
        game.manager.systemPreferences.putInteger("Voice", MainClass.voice);
        game.manager.systemPreferences.flush();
    }

    /**
     * Rebuilds the past-hero list from the HeroSave file. Records are separated by #, parameters
     * by ;, and each parameter is key=value; unknown keys are ignored and missing ones stay null.
     * For example, "Name=A;Money=40#Name=B;Money=7" gives two entries, with money "40" and "7".
     * With no file, the list stays empty and only reposition runs.
     */
    public void loadHeroCells() {
        // All three collections are cleared first, so repeated calls do not duplicate cells.
        heroCells.clear();
        heroCellsGroup.clearChildren();
        playerDeathArray.clear();
        if ((fileHeroes = L.getSaveFile("HeroSave")).exists()){
            String[] heroArrays = fileHeroes.readString("UTF-8").split("#");
            for (String s : heroArrays){
                PlayerDeath hero = new PlayerDeath();
                String[] parArray = s.split(";");
                for (String param : parArray){
                    // A recognised key must be followed by = and a value, since par[1] is read
                    // directly.
                    String[] par = param.split("=");
                    switch (par[0]){
                        case money:
                            hero.money = par[1];
                            break;
                        case season:
                            hero.season = par[1];
                            break;
                        case name:
                            hero.name = par[1];
                            break;
                        case xMark:
                            hero.xMark = par[1];
                            break;
                    }
                }
                playerDeathArray.add(hero);
                // Each cell shows the name and the money with " $". Its y is the cell index times
                // (cell height + 95), so the third cell sits at 2 × (h + 95) before reposition.
                HeroCell heroCell = new HeroCell(game, hero.name, (hero.money + " $"), Manager.styleLumber50White, 834, 244, 1.3f);
                heroCell.setPosition(0, heroCells.size * (heroCell.getHeight() + 95));
                heroCells.add(heroCell);
                heroCellsGroup.addActor(heroCell);
            }
        }
        heroCellsGroup.reposition(0, 50, 1);
    }

    /**
     * Refreshes the hero card's money whenever the menu is shown; the null check skips this while
     * activeHero is not yet assigned.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (activeHero != null)activeHero.setMoney(MainClass.activeMoney + " $");
        }
    }

    /**
     * Entry animation for the menu. It sets the hard-mode widgets and the story label, fades the
     * rose in after 0.2 seconds, and slides the hero card in 0.4 seconds from just left of
     * MainClass.x0 to the centre. The play icon slides in from the right edge to 113 units right
     * of the card, then the loading state ends. The rose, skull and play icon have their actions
     * cleared first, so repeated calls restart those animations.
     */
    public void showActiveHero() {
        game.manager.playSound(Manager.SOUNDS.moveNameHero);
        setVisible(true);
        buttonLeaveHard.setVisible(MainClass.hard > 0);
        if (MainClass.hard > 0){
            hardIcon.setVisible(true);
            hardIcon.setScale(5.8f);
            hardIcon.setRotation(0f);
            hardIcon.clearActions();
            // Skull loop: the rotation sequence lasts 2 + 3 + 5 + 3 = 13 seconds and the scale
            // pulse 1 + 5 + 5 = 11 seconds. parallel waits for both, so each cycle takes 13
            // seconds, starting from scale 5.8 and rotation 0.
            hardIcon.addAction(
                    Actions.forever(Actions.parallel(
                            Actions.sequence(Actions.rotateTo(10, 2f, Interpolation.exp5), Actions.rotateTo(-15, 3f, Interpolation.exp5), Actions.rotateTo(0, 5f, Interpolation.exp5), Actions.delay(3f)),
                            Actions.sequence(Actions.scaleTo(6.8f, 6.8f, 1f), Actions.delay(5f), Actions.scaleTo(5.8f, 5.8f, 5f))
                    ))
            );
        }
        else hardIcon.setVisible(false);
        // The default story "main" gets no label; any other story shows its localised name.
        if (!MainClass.activeHistory.equals("main")){
            labelActiveHistory.setVisible(true);
            labelActiveHistory.setText(game.manager.getText(MainClass.activeHistory));
        }
        else labelActiveHistory.setVisible(false);
        rose.clearActions();
        rose.getColor().a = 0;
        rose.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeIn(0.4f)));
        activeHero.setHeroName();
        activeHero.setMoney(MainClass.activeMoney + " $");
        activeHero.setPosition(MainClass.x0 - activeHero.getWidth(), 1920f - activeHero.getHeight() / 2f);
        activeHero.addAction(Actions.sequence(Actions.fadeIn(0), Actions.moveTo(1920f - activeHero.getWidth() / 2f, activeHero.getY(), 0.4f, Interpolation.pow4Out)));
        playIcon.setVisible(true);
        playIcon.clearActions();
        playIcon.setRotation(0);
        playIcon.setPosition(MainClass.x0 + MainClass.wVirtualSize, 1920f - playIcon.getHeight() / 2);
        // Fades in and slides to x = 1920 + cardWidth / 2 + 113, which is 2597 for a card 1128
        // wide. It then repeats forever: a one-second spin, then a one-second pause.
        playIcon.addAction(Actions.sequence(Actions.fadeIn(0),
                Actions.moveTo(1920f + activeHero.getWidth() / 2f + 113, 1920f - playIcon.getHeight() / 2, 0.4f, Interpolation.pow4Out),
                Actions.forever(Actions.sequence(Actions.rotateBy(360, 1f, Interpolation.swingOut), Actions.delay(1f)))
        ));
        MainClass.setLoading(false);
    }

    /**
     * Death sequence. It puts the game screen in the DEATH state, resets the four categories to
     * half of maxValueCategory (each gets 50 if the maximum is 100) and deals a card. It then
     * appends the dead hero to the list, drops the rose, and chains back into showActiveHero once
     * the card has faded out.
     */
    public void updateDeathStartMenu(){
        game.gameScreen.changeState(GameScreen.STATE_GAME.DEATH);
        game.gameScreen.categoriesGroup.setCategoryValue(new int[]{SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2, SettingsGame.maxValueCategory / 2});
        game.gameScreen.card.setCard(game.cardCenter.findCard());
        addAction(Actions.fadeIn(0f));
        playIcon.setVisible(false);
        // The new cell is built before activeMoney is reset, so it records the money the hero died
        // with. It sits after the existing cells and fades in after 0.8 seconds.
        HeroCell heroCell = new HeroCell(game, game.startMenu.activeHero.getHeroName(), (MainClass.activeMoney + " $"), Manager.styleLumber50White, 834, 244, 1.3f);
        heroCell.setPosition(0, heroCells.size * (heroCell.getHeight() + 95));
        heroCell.getColor().a = 0f;
        heroCell.addAction(Actions.sequence(Actions.delay(0.8f), Actions.fadeIn(0.8f)));
        heroCells.add(heroCell);
        heroCellsGroup.addActor(heroCell);
        heroCellsGroup.reposition(0, 50, 1);
        game.manager.playSound(Manager.SOUNDS.changeHero);

        // The static rose is hidden at once and the copy takes its place. The copy falls to y -150
        // over 4 seconds while turning 2.5 times (900 degrees) and fading, and is hidden at the
        // end.
        rose.getColor().a = 0f;
        roseDeath.getColor().a = 1f;
        roseDeath.setVisible(true);
        roseDeath.clearActions();
        roseDeath.setPosition(rose.getX(), rose.getY());
        roseDeath.setRotation(0);
        roseDeath.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(roseDeath.getX(), -150, 4f), Actions.rotateBy(360 * 2.5f, 4f), Actions.fadeOut(4f, Interpolation.pow2In)), Actions.visible(false)));
        // Reset only after the cell above has captured the amount.
        MainClass.activeMoney = 0;
        // A 0.8-second fade-out plus a 0.8-second delay means showActiveHero starts 1.6 seconds
        // later, just as the new cell finishes fading in.
        activeHero.addAction(Actions.sequence(Actions.fadeOut(0.8f),
                Actions.delay(0.8f),
                Actions.run(this::showActiveHero)
        ));
    }

    /**
     * One past hero as read from a HeroSave record. Every value stays a string, and any key
     * missing from the record leaves its field null.
     */
    public static class PlayerDeath {
        public String season;
        public String name;
        public String money;
        public String xMark;
    }

    /**
     * One story card, 1500 by 862. It holds a background panel, a border tinted by setActive, a
     * title and description from the text keys <name> and <name>-desc, and a Play button that
     * makes the story active. Closed stories show a Soon band instead, and stories that are
     * neither "main" nor bought show a buy button with the price. The icon texture exists only
     * between load and dispose, which historiesGroup calls on open and close.
     */
    public class History extends Group{
        private final MyButton buttonPlay;
        private Image icon;
        private final HistoryInfo info;
        private final Image border;
        public History(String name, HistoryInfo info){
            L.Log("History name=" + name);
            this.info = info;
            setName(name);
            setSize(1500, 862);
            Actor tempActor = new Image(game.manager.getRegion("PanelHistory"));
            tempActor.setSize(getWidth(), getHeight());
            addActor(tempActor);
            // Nine-patch with 65-unit borders on every side, scaled to 97.8% around its centre so
            // it sits just inside the panel.
            border = new Image(new NinePatch(game.manager.getRegion("BorderHistory"), 65, 65, 65, 65));
            border.setSize(getWidth(), getHeight());
            border.setOrigin(Align.center);
            border.setScale(0.978f);
            addActor(border);
            Label label = new Label(game.manager.getText(name), Manager.styleLumber50White);
            label.getColor().a = 0.75f;
            label.setFontScale(1.8f);
            label.setSize(getWidth(), label.getPrefHeight());
            label.setAlignment(Align.center);
            label.setPosition(0, getHeight() - label.getHeight() - 76);
            addActor(label);
            label = new Label(game.manager.getText(name + "-desc"), Manager.styleRoboto65White);
            label.getColor().a = 0.6f;
            label.setFontScale(0.85f);
            label.setSize(getWidth() * 0.88f, 200);
            label.setPosition(getWidth() / 2 - label.getWidth() / 2, 40);
            label.setWrap(true);
            label.setAlignment(Align.center);
            addActor(label);
            buttonPlay = new MyButton(game, game.manager.getRegion("Button0"), 590, 166, true);
            buttonPlay.addLabel(game.manager.getText("Play"), Manager.styleLumber50White, 1.6f);
            buttonPlay.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // Choosing a story only records it, saves it and updates the highlight. The
                    // reload itself happens in changeHistory when the histories menu closes.
                    MainClass.activeHistory = name;
                    game.manager.systemPreferences.putString("ActiveHistory", MainClass.activeHistory);
                    game.manager.systemPreferences.flush();
                    setHistory();
                }
            });
            buttonPlay.setPosition(getWidth() / 2 - buttonPlay.getWidth() / 2, getHeight() / 2 - buttonPlay.getHeight() / 2);
            addActor(buttonPlay);
            // info.close hides Play and lays a 160-high black band with the Soon text across the
            // middle of the card.
            if (info.close){
                buttonPlay.setVisible(false);
                Actor tempImg;
                tempImg = new Image(game.manager.getRegion("Pixel"));
                tempImg.setColor(Color.BLACK);
                tempImg.setSize(getWidth(), 160);
                tempImg.setPosition(0, getHeight() / 2 - tempImg.getHeight() / 2);
                addActor(tempImg);

                Label labelSoon = new Label(game.manager.getText("Soon"), Manager.styleRoboto65White);
                labelSoon.setAlignment(Align.center);
                labelSoon.setSize(tempImg.getWidth(), tempImg.getHeight());
                labelSoon.setPosition(tempImg.getX(), tempImg.getY());
                addActor(labelSoon);
            }
            else {
                // Ownership is the systemPreferences flag <name>-open; "main" never needs it.
                if (!game.manager.systemPreferences.getBoolean(name + "-open", false) && !name.equals("main")) {
                    buttonPlay.setVisible(false);
                    final MyButton buttonBuy = new MyButton(game, game.manager.getRegion("Button1"), 590, 166, true);
                    buttonBuy.addLabel(String.valueOf(info.price), Manager.styleLumber50White, 1.6f);
                    buttonBuy.addListener(new ActorGestureListener() {
                        @Override
                        public void tap(InputEvent event, float x, float y, int pointer, int button) {
                            // Buying needs gold of at least the price, so gold equal to the price
                            // leaves 0. After confirmation the card switches to Play and the gold
                            // is deducted and shown. The open flag, gold and active story are
                            // saved and flushed before setHistory runs. The analytics event is
                            // sent last, inside try/catch, so a logging failure only writes a log
                            // line.
                            if (MainClass.gold >= info.price) {
                                game.popUp.showPopUp("SureBuyHistory", "Yes", () -> {
                                    // postRunnable defers the sound to the next pass of the render
                                    // thread's loop.
                                    Gdx.app.postRunnable(() -> playShopSound());
                                    buttonPlay.setVisible(true);
                                    buttonBuy.setVisible(false);
                                    MainClass.gold -= info.price;
                                    labelGold.setText(MainClass.gold);
                                    MainClass.activeHistory = name;
                                    game.manager.systemPreferences.putBoolean(name + "-open", true);
                                    game.manager.systemPreferences.putInteger("Gold", MainClass.gold);
                                    game.manager.systemPreferences.putString("ActiveHistory", MainClass.activeHistory);
                                    game.manager.systemPreferences.flush();
                                    setHistory();
                                    try {
                                        Array<L.EventLog> array = new Array<>();
                                        array.add(new L.EventLog("Name", name));
                                        MainClass.helper.logEvent("BuyHistory", array);
                                        L.Log("BuyHistory  " + array);
                                    }
                                    catch (Exception e){
                                        L.Log("LogEvent Exception: " + e.getMessage());
                                    }
                                }, "No", null);
                            }
                            else
                                game.popUp.showPopUp("NotGold", "ToShop", () -> game.moneyGroup.openGoldShop(), "Close", null);
                        }
                    });
                    buttonBuy.setPosition(getWidth() / 2 - buttonBuy.getWidth() / 2, getHeight() / 2 - buttonBuy.getHeight() / 2);
                    Actor tempImg;
                    tempImg = new Image(game.manager.getRegion("Gold"));
                    // The gold icon sits 25 units right of the price text, centred vertically on
                    // the button.
                    tempImg.setPosition(buttonBuy.getWidth() / 2 + buttonBuy.getLabel().getPrefWidth() / 2 + 25, buttonBuy.getHeight() / 2 - tempImg.getHeight() / 2);
                    buttonBuy.addActor(tempImg);
                    addActor(buttonBuy);
                    buttonPlay.setVisible(false);
                }
            }
        }

        private void playShopSound() {
            game.manager.playSound(Manager.SOUNDS.shop);
        }

        /**
         * Releases the icon texture from the manager and removes the image; it pairs with load,
         * which sets icon.
         */
        private void dispose(){
            game.manager.unload("histories/" + getName() + "/icon.png");
            icon.remove();
            icon = null;
        }

        /**
         * Loads the icon synchronously, since finishLoading blocks, and sizes it to the card. It
         * is put at z index 0, first in draw order, so every other child is drawn over it.
         */
        private void load(){
            game.manager.load("histories/" + getName() + "/icon.png", Texture.class);
            game.manager.finishLoading();
            icon = new Image(game.manager.get("histories/" + getName() + "/icon.png", Texture.class));
            icon.setSize(getWidth(), getHeight());
            addActor(icon);
            icon.setZIndex(0);
        }

        /**
         * The active card gets a light border (dcdcdc) and hides its Play button; the others get a
         * dark border (2c0e0d) and show Play. Only the active card writes activeHistoryInfo.
         */
        private void setActive(boolean active){
            L.Log("setAcive=" + active + " name=" + getName());
            border.setColor(Color.valueOf(active ? "dcdcdc" : "2c0e0d"));
            buttonPlay.setVisible(!active);
            if (active)activeHistoryInfo = info;
        }
    }
}
