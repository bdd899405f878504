/*
 * Tests the start menu of a real desktop game started through Start, tapping its controls at fixed
 * game-space points and sending keys through the window as a player would. Each test calls begin()
 * to launch the game on a fresh temporary folder. Most checks read state back inside start.run,
 * which runs the lambda on the game's render thread, where actors and preferences are used.
 * restart() closes the window and relaunches on the same folder, so saved preferences can be
 * checked after a new start. end() closes whatever game is still open after each test.
 */
package cards.reigns.mafia;

import cards.reigns.mafia.Menus.StartMenu;
import cards.reigns.mafia.MyActors.MyButton;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The start menu's jobs, each run from the desktop start, then the rules they rest on. */
public class StartMenuTest {
    // Centres of the start menu's controls in the 3840 x 3840 game space (window 540 x 960).
    private static final float[] SETTINGS = {2824, 3668}, STATS = {2824, 3392}, WRITE_US = {2824, 3116},
            RATE = {2824, 2840}, RESTART = {1920, 2380}, HERO = {1920, 1920}, PLAY = {1920, 1680}, HISTORIES = {1920, 200};
    /**
     * The harness of the running game; it stays null until begin() or the loading test sets it,
     * and end() checks for that.
     */
    private Start start;
    private MainClass game;

    /**
     * The Start constructor returns only once the game screen has a card and a further second has
     * passed, so taps can follow at once.
     */
    private void begin() throws Exception {
        start = new Start(false);
        game = start.game;
    }

    /** Closes the game as its window does and starts it again on the same preferences and saves. */
    private void restart() throws Exception {
        // The old application must end before the new Start reads the same prefs folder; close()
        // joins its thread for up to 30 seconds.
        start.close();
        start = new Start(false, start.dir);
        game = start.game;
    }

    /**
     * Runs after each test, even a failed one, so no game window or render thread is left running
     * into the next test.
     */
    @After
    public void end() throws Exception {
        if (start != null) start.close();
    }

    /**
     * at holds {x, y} in game space, as in the constants above.
     */
    private void tap(float[] at) throws Exception {
        start.tapAt(at[0], at[1]);
    }

    /**
     * Reads game.startMenu at call time, so after a language change it reaches the new menu
     * object, not a stale one.
     */
    private <T> T menu(String field) throws Exception {
        return start.run(() -> Start.field(game.startMenu, field));
    }

    /** Every text of the labels in a group and its children; run on the game's thread. */
    private static List<String> texts(Group group, List<String> texts) {
        // Depth-first, in child order, so the list follows the scene graph's order; the statistics
        // test compares that order exactly.
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
            if (actor instanceof Group) texts(((Group) actor), texts);
        }
        return texts;
    }

    private List<String> uiTexts() throws Exception {
        // Starts at the stage root, so every label on screen is included, hidden groups too.
        return start.run(() -> texts(game.stage.getRoot(), new ArrayList<>()));
    }

    /** Presses a slider in its middle and drags it to the game space's x, as a finger does. */
    private void drag(Actor slider, float toX) throws Exception {
        // The press goes to the slider's centre and one drag moves straight to the target x on the
        // same row; y is flipped because project gives bottom-up window coordinates while the
        // input processor takes top-down ones.
        start.run(() -> {
            Vector2 from = game.viewportStatic.project(slider.localToStageCoordinates(new Vector2(slider.getWidth() / 2, slider.getHeight() / 2)));
            int x = (int) game.viewportStatic.project(new Vector2(toX, 0)).x, y = Gdx.graphics.getHeight() - (int) from.y;
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) from.x, y, 0, 0);
            input.touchDragged(x, y, 0);
            input.touchUp(x, y, 0, 0);
        });
    }

    /** Types into the focused text field through the game's input, '\b' deleting a character. */
    private void type(String text) throws Exception {
        start.run(() -> {
            // All characters are sent within one posted runnable, so no frame is drawn between
            // them.
            for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
        });
    }

    /** The plus of the histories menu's gold counter (the list sits at z-index 1, under it). */
    private Actor plus() throws Exception {
        // Relies on the histories group's child order; adding or reordering its children changes
        // what index 5 is.
        return start.run(() -> game.startMenu.historiesGroup.getChildren().get(5));
    }

    private void waitForTheGame() throws Exception {
        // Both the GAME state and a hidden loading cover must hold; the wait gives up after 10
        // seconds.
        start.waitFor(() -> game.gameScreen.stateGame == GameScreen.STATE_GAME.GAME && !MainClass.loading.isVisible(), 10);
    }

    // ------------------------------------------------------------------ the jobs, through the UI

    @Test
    public void settingsSlidersChangeTheVolumesAndAreKeptWithVibrationAfterARestart() throws Exception {
        begin();
        // A one-element array lets the proxy's lambda write the value; -1 means setVolume was
        // never called.
        float[] musicVolume = {-1};
        // Only setVolume is recorded; boolean and float methods get false and 0, because a proxy
        // that returns null for a primitive return type throws a NullPointerException.
        Music music = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class[]{Music.class}, (proxy, method, args) -> {
            if (method.getName().equals("setVolume")) musicVolume[0] = (float) args[0];
            return method.getReturnType() == boolean.class ? false : method.getReturnType() == float.class ? 0f : null;
        });
        // Audio is disabled in Start, so the recording proxy is put in Manager's private
        // activeMusic to see what the music slider sets.
        start.run(() -> {
            java.lang.reflect.Field field = Manager.class.getDeclaredField("activeMusic");
            field.setAccessible(true);
            field.set(game.manager, music);
            return null;
        });
        tap(SETTINGS);
        Group settings = game.startMenu.settingsGroup;
        assertTrue(start.run(settings::isVisible));
        List<Actor> sliders = new ArrayList<>();
        for (Actor actor : settings.getChildren()) if (actor instanceof Slider) sliders.add(actor);
        // The assertions treat the first two sliders as sound and music, dragged to the left edge
        // for 0, and the third as voice, dragged to x 1700 for a value strictly between 0 and 100.
        drag(sliders.get(0), 0);
        drag(sliders.get(1), 0);
        drag(sliders.get(2), 1700);
        // Kept so the exact voice value can be compared after the restart.
        int voice = MainClass.voice;
        assertEquals(0, MainClass.sound);
        assertEquals(0, MainClass.music);
        assertEquals(0f, musicVolume[0], 0);
        assertTrue(voice > 0 && voice < 100);
        assertTrue(start.run(() -> Start.<Actor>field(game.startMenu, "noSoundLine").isVisible()));
        assertFalse(start.run(() -> Start.<Actor>field(game.startMenu, "noVoiceLine").isVisible()));
        start.tapAt(1920, 1040); // vibration switch
        assertFalse(MainClass.vibration);
        start.tap(start.run(() -> settings.findActor("BackButton")));
        assertFalse(start.run(settings::isVisible));

        // Only the saved preferences carry over, so every value here must come back from disk;
        // noMusicLine is checked only after this start.
        restart();
        assertEquals(0, MainClass.sound);
        assertEquals(0, MainClass.music);
        assertEquals(voice, MainClass.voice);
        assertFalse(MainClass.vibration);
        assertTrue(start.run(() -> Start.<Actor>field(game.startMenu, "noSoundLine").isVisible()));
        assertTrue(start.run(() -> Start.<Actor>field(game.startMenu, "noMusicLine").isVisible()));
        assertFalse(start.run(() -> Start.<Actor>field(game.startMenu, "noVoiceLine").isVisible()));
    }

    /** Opens the settings' language list, taps a language and closes the list by its Back button. */
    private void chooseLanguage(int index) throws Exception {
        // Choosing a language replaces game.startMenu with a new object, so the wait ends only
        // when a different menu exists with its settings open again.
        tap(SETTINGS);
        start.tapAt(1920, 600); // the language button
        StartMenu menu = game.startMenu;
        assertTrue(start.run(() -> menu.langListGroup.isVisible()));
        // The tests use index 1 for Russian and index 0 for English.
        start.tap(start.run(() -> Start.<Array<MyButton>>field(menu, "buttonsLangList").get(index)));
        start.tap(start.run(() -> menu.langListGroup.getChildren().get(2)));
        start.waitFor(() -> game.startMenu != menu && game.startMenu.settingsGroup.isVisible(), 10);
    }

    @Test
    public void russianRebuildsTheUiAndIsKeptAfterARestartAndEnglishBringsItBack() throws Exception {
        begin();
        // A fresh folder starts in English.
        assertTrue(uiTexts().contains("Restart story"));
        chooseLanguage(1);
        List<String> texts = uiTexts();
        assertTrue(texts.contains("Начать заново"));
        assertTrue(texts.contains("Настройки"));
        assertFalse(texts.contains("Restart story"));

        restart();
        // The chosen language comes back from the preferences after the restart.
        assertEquals("ru", Manager.language);
        assertTrue(uiTexts().contains("Начать заново"));
        chooseLanguage(0);
        assertTrue(uiTexts().contains("Restart story"));
        assertFalse(uiTexts().contains("Начать заново"));
        Group settings = game.startMenu.settingsGroup;
        start.tap(start.run(() -> settings.findActor("BackButton")));
        assertFalse(start.run(settings::isVisible));
    }

    @Test
    public void statisticsShowTheSavedCounters() throws Exception {
        begin();
        // Each key gets 11 plus its index: AllMoney 11, Life 12, and so on up to MaxMoney 20 and
        // MaxCards 21.
        String[] keys = {"AllMoney", "Life", "Kills", "PlayCards", "PayHelpersSum", "PayHelpers_0", "PayHelpers_1",
                "PayHelpers_2", "PayHelpers_3", "MaxMoney", "MaxCards"};
        // Written on the game thread and flushed, so the restart below reads them from disk.
        start.run(() -> {
            for (int i = 0; i < keys.length; i++) game.manager.preferences.putInteger(keys[i], 11 + i);
            // the maxima take the running life's values where those are higher
            game.manager.preferences.putInteger("ActiveMoney", 99).putInteger("ActiveCard", 1).flush();
        });
        // The statistics are checked on a new start, so they must be built from the stored
        // preferences.
        restart();
        tap(STATS);
        assertTrue(start.run(() -> game.startMenu.statisticsGroup.isVisible()));
        List<String> texts = start.run(() -> texts(game.startMenu.statisticsGroup, new ArrayList<>()));
        // MaxMoney is stored as 20 but shown as 99, the running life's ActiveMoney; MaxCards stays
        // 21 because ActiveCard 1 is lower.
        assertEquals(List.of("Money earned: 11$", "Deaths: 12", "Kills: 13", "Cards played: 14", "Spent on help: 15$",
                "Small favors used: 16", "Big favors used: 17", "Penalties removed: 18", "Tables turned: 19",
                "Most money at once: 99$", "Most cards in one life: 21"), texts.subList(1, texts.size())); // after the title
    }

    @Test
    public void heroNameEditorStoresTheNameOrARandomOneAndCancelsOrClosesOutside() throws Exception {
        begin();
        // Both fields are read before the editor opens; menu() keeps their names as they stand.
        TextField field = menu("textFiledEditName");
        Group editor = menu("editNameGroup");
        String first = start.run(() -> game.startMenu.activeHero.getHeroName());
        tap(HERO);
        assertTrue(start.run(editor::isVisible));
        assertEquals(first, start.run(field::getText));
        // One backspace per character of the current name empties the field before the new name is
        // typed.
        type("\b".repeat(first.length()) + "Al Capone");
        start.tap(start.run(() -> editor.getChildren().get(3))); // Accept
        assertFalse(start.run(editor::isVisible));
        assertEquals("Al Capone", start.run(() -> game.manager.preferences.getString("HeroName")));
        assertEquals("Al Capone", start.run(() -> game.startMenu.activeHero.getHeroName()));
        assertEquals("Al Capone", start.run(() -> Start.<Label>field(game.gameScreen.playerPanelGroup, "labelName").getText().toString()));

        tap(HERO);
        // Nine backspaces remove "Al Capone" and leave two spaces, a blank name.
        type("\b".repeat(9) + "  ");
        start.tap(start.run(() -> editor.getChildren().get(3)));
        String random = start.run(() -> game.startMenu.activeHero.getHeroName());
        // A blank name leaves "null" stored and makes the hero draw a random name.
        assertEquals("null", start.run(() -> game.manager.preferences.getString("HeroName")));
        // At least two words: a first run without spaces, a space, then the rest.
        assertTrue(random, random.matches("\\S+ \\S.*")); // surnames may have two words

        tap(HERO);
        type("Lucky");
        // Cancel is child 4; "Lucky" must not reach the name.
        start.tap(start.run(() -> editor.getChildren().get(4))); // Cancel
        assertFalse(start.run(editor::isVisible));
        tap(HERO);
        // A tap far above the editor must close it without saving.
        start.tapAt(1920, 3500); // outside the editor
        assertFalse(start.run(editor::isVisible));
        assertEquals(random, start.run(() -> game.startMenu.activeHero.getHeroName()));
    }

    @Test
    public void historiesShowTheGoldWhosePlusOpensTheShopAndNoHistoryShips() throws Exception {
        begin();
        // Set before the histories open, so the gold label must show 77.
        MainClass.gold = 77;
        tap(HISTORIES);
        Group histories = game.startMenu.historiesGroup;
        assertTrue(start.run(histories::isVisible));
        assertEquals("77", start.run(() -> game.startMenu.labelGold.getText().toString()));
        // The list of histories must be empty.
        assertEquals(0, start.run(() -> Start.<Array<?>>field(game.startMenu, "historyGroupArray").size).intValue());
        start.tap(plus());
        assertTrue(start.run(() -> game.shopMenu.isVisible()));
    }

    @Test
    public void restartYesStartsANewGameAndNoKeepsIt() throws Exception {
        begin();
        // Money 40 and card 120 are saved, so the effect of each answer is visible.
        start.run(() -> {
            MainClass.activeMoney = 40;
            game.gameScreen.card.setCard(game.cardCenter.findCard(120));
            game.gameScreen.saveGame();
        });
        tap(RESTART);
        assertTrue(start.run(() -> game.popUp.isVisible()));
        start.tap(start.run(() -> Start.field(game.popUp, "button2"))); // No
        // No leaves the saved card and money as they were.
        assertEquals(120, (int) start.run(() -> StartTest.cardIndex(game)));
        assertEquals(40, MainClass.activeMoney);

        tap(RESTART);
        start.tap(start.run(() -> Start.field(game.popUp, "button1"))); // Yes
        // Yes must start over at card 633 with no money and hard mode off.
        assertEquals(633, (int) start.run(() -> StartTest.cardIndex(game)));
        assertEquals(0, MainClass.activeMoney);
        assertEquals(0, MainClass.hard);
        assertTrue(start.run(() -> game.startMenu.isVisible()));
        tap(PLAY);
        // After a restart, Play must show the prologue.
        start.waitFor(() -> game.prologGroup.isVisible(), 5);
    }

    @Test
    public void rateAndWriteUsReachTheHelperAndTheBackKeyClosesLeavesAndExits() throws Exception {
        begin();
        List<String> log = new ArrayList<>();
        // The game's own logger is kept and put back before the assertion; the replacement records
        // log and error calls as "tag message" and drops debug output.
        ApplicationLogger logger = Gdx.app.getApplicationLogger();
        start.run(() -> Gdx.app.setApplicationLogger(new ApplicationLogger() {
            public void log(String tag, String message) { log.add(tag + " " + message); }
            public void log(String tag, String message, Throwable exception) { log(tag, message); }
            public void error(String tag, String message) { log(tag, message); }
            public void error(String tag, String message, Throwable exception) { log(tag, message); }
            public void debug(String tag, String message) { }
            public void debug(String tag, String message, Throwable exception) { }
        }));
        tap(RATE);
        tap(WRITE_US);
        start.run(() -> Gdx.app.setApplicationLogger(logger));
        assertEquals(List.of("DesktopHelper rateGame", "DesktopHelper writeUs"), log);

        StartMenu menu = game.startMenu;
        tap(SETTINGS);
        start.tapAt(1920, 600);
        Start.key(GLFW.GLFW_KEY_ESCAPE); // closes the language list, which changed nothing
        assertFalse(start.run(() -> menu.langListGroup.isVisible()));
        assertTrue(start.run(() -> menu.settingsGroup.isVisible()));
        assertSame(menu, game.startMenu);
        Start.key(GLFW.GLFW_KEY_ESCAPE); // closes the settings and saves them
        assertFalse(start.run(() -> menu.settingsGroup.isVisible()));
        // Closing the settings by Escape must still store them in systemPreferences.
        assertTrue(start.run(() -> game.manager.systemPreferences.contains("Sound")));

        start.run(() -> game.gameScreen.card.setCard(game.cardCenter.findCard(120))); // past the tutorials
        tap(PLAY);
        start.waitFor(() -> game.prologGroup.isVisible(), 5);
        Start.key(GLFW.GLFW_KEY_ESCAPE); // the prologue does not take it
        assertTrue(start.run(() -> game.prologGroup.isVisible()));
        // The prologue stays on screen for four seconds before two taps at the centre, and then
        // the wait is for the game state.
        Start.sleep(4);
        start.tapAt(1920, 1920);
        start.tapAt(1920, 1920);
        waitForTheGame();
        // Escape in the game must return to the start menu, and a second Escape there must end the
        // application, seen as its render thread ending within 10 seconds.
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        start.waitFor(() -> menu.isVisible(), 10);
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        // Start keeps its thread private, so it is read by reflection.
        Thread thread = Start.field(start, "thread");
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void restartInHardModeStaysInHardMode() throws Exception {
        begin();
        start.run(() -> {
            // Setting Hard and reloading makes MainClass.hard 1 before the restart is asked for.
            game.manager.preferences.putInteger("Hard", 1).flush();
            game.loadGame();
        });
        tap(RESTART);
        start.tap(start.run(() -> Start.field(game.popUp, "button1"))); // Yes
        // After Yes, both the static flag and the stored preference must still say hard mode.
        assertEquals(1, MainClass.hard);
        assertEquals(1, (int) start.run(() -> game.manager.preferences.getInteger("Hard")));
        assertTrue(start.run(() -> game.startMenu.hardIcon.isVisible()));
    }

    @Test
    public void backKeyClosesThePopUpTheMenusAndTheShopBeforeWhatIsUnderThem() throws Exception {
        begin();
        tap(RESTART);
        // Each Escape must close only the topmost layer: the pop-up, then the statistics, then the
        // shop while the histories stay, then the histories.
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(start.run(() -> game.popUp.isVisible()));
        tap(STATS);
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(start.run(() -> game.startMenu.statisticsGroup.isVisible()));
        tap(HISTORIES);
        start.tap(plus());
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(start.run(() -> game.shopMenu.isVisible()));
        assertTrue(start.run(() -> game.startMenu.historiesGroup.isVisible()));
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(start.run(() -> game.startMenu.historiesGroup.isVisible()));

        start.run(() -> {
            // With the prologue marked as seen and the card past the tutorials, Play goes straight
            // into the game.
            game.manager.preferences.putBoolean("story-1", true); // the prologue was seen
            game.gameScreen.card.setCard(game.cardCenter.findCard(120));
        });
        tap(PLAY);
        waitForTheGame();
        // The menu is shown directly; after Escape hides it and a further second passes, the start
        // menu must still be hidden, so one key press did not go back twice.
        start.run(() -> game.gameScreen.archMenu.setVisible(true));
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        start.waitFor(() -> !game.gameScreen.archMenu.isVisible(), 10);
        Start.sleep(1);
        assertFalse(start.run(() -> game.startMenu.isVisible()));
    }

    @Test
    public void backKeyWhileTheGameLoadsIsIgnored() throws Exception {
        // Clearing Gdx.app keeps the loop below from seeing an earlier test's application and
        // sending the key too early.
        Gdx.app = null; // set again by the new game's application as soon as it exists
        // The Start constructor blocks until the game has loaded, so it runs on its own thread
        // while this one sends the key during loading.
        FutureTask<Start> starting = new FutureTask<>(() -> new Start(false));
        new Thread(starting).start();
        while (Gdx.app == null) Start.sleep(0.01f);
        // Start.key needs only a running window, so it can be sent before the game has loaded.
        Start.key(GLFW.GLFW_KEY_ESCAPE);
        // Waits up to 60 seconds for loading to end; the menu must then be showing, not closed by
        // the key.
        start = starting.get(60, TimeUnit.SECONDS);
        game = start.game;
        assertTrue(start.run(() -> game.startMenu.isVisible()));
    }
}
