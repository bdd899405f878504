package cards.reigns.mafia;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.Actors.DynamicBg;
import cards.reigns.mafia.Groups.BuffsGroup;
import cards.reigns.mafia.Groups.CategoriesGroup;
import cards.reigns.mafia.Groups.IconsGroup;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallback;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.*;

/**
 * The story of history main played from the desktop start: a scripted path into season 2, then
 * seasons and the ending, tutorials, event backgrounds and music, and debug mode, each through the game's own input, then the rules they rest on.
 */
public class StoryTest {
    private Start start;
    private MainClass game;

    /**
     * This runs even when an assertion fails, so no game window outlives its test. start stays
     * null if open threw before it was set.
     */
    @After
    public void close() throws Exception {
        if (start != null) start.close();
    }

    private void open(boolean debug) throws Exception {
        start = new Start(debug);
        game = start.game;
    }

    /**
     * Runs the call on the game's thread and hands back its result, so reads never race a frame.
     */
    private <T> T on(Callable<T> call) throws Exception {
        return start.run(call);
    }

    private int card() throws Exception {
        return on(() -> StartTest.cardIndex(game));
    }

    private String categories() throws Exception {
        return on(() -> Arrays.toString(Arrays.stream(game.gameScreen.categoriesGroup.getCategories().toArray(CategoriesGroup.Category.class))
                .mapToInt(CategoriesGroup.Category::getValue).toArray()));
    }

    /** Touch is free: no loading lock and no black fade; run on the game's thread. */
    private boolean free() throws Exception {
        return !MainClass.loading.isVisible() && !Start.<Actor>field(game, "blackScreen").isVisible();
    }

    /** Waits until the card in play takes a swipe: face up, touch free, no deck banner. */
    private void waitCard() throws Exception {
        start.waitFor(() -> Start.field(game.gameScreen.card, "state_card") == Card.STATE_CARD.GAME && free()
                && !game.gameScreen.openDeckGroup.isVisible() && !game.startMenu.isVisible(), 90);
    }

    private void swipe(boolean left) throws Exception {
        waitCard();
        start.swipe(left ? -200 : 200);
        // Waits until the swipe is taken, or the next waitCard could pass on the old card, which
        // is still face up.
        start.waitFor(() -> Start.field(game.gameScreen.card, "state_card") != Card.STATE_CARD.GAME, 10);
    }

    /** Puts a card in play as a choice's next index does. */
    private void setCard(int index) throws Exception {
        waitCard(); // the card before it has settled
        // Both steps run in one frame, so no frame renders the new card in its old state.
        start.run(() -> {
            game.gameScreen.card.setCard(game.cardCenter.findCard(index));
            game.gameScreen.card.setState_card(Card.STATE_CARD.LOAD);
        });
        waitCard();
    }

    /** Taps the play strip of the start menu, and through the prologue when the season shows one. */
    private void play(boolean prologue) throws Exception {
        start.waitFor(() -> game.startMenu.isVisible() && free(), 30);
        start.tapAt(1920, 1680);
        if (prologue) skipPrologue(MainClass.season);
        waitCard();
    }

    /** The chapter intro plays its chapter music; the first tap shows "Skip", the next starts the season. */
    private void skipPrologue(int season) throws Exception {
        String music = "histories/main/prologSounds/chapter-" + season + ".ogg";
        // The music check needs the intro to finish loading first, since the chapter music is not
        // playing before then.
        start.waitFor(() -> game.prologGroup.isVisible() && !(Boolean) Start.field(game.prologGroup, "loading"), 30);
        assertTrue(on(() -> game.manager.getActiveMusic() == game.manager.get(music, Music.class)));
        assertEquals(on(() -> game.manager.getDataText("ChapterName-" + season)), on(() -> Start.<Label>field(game.prologGroup, "labelName").getText().toString()));
        start.tapAt(1920, 1920);
        Label skip = Start.field(game.prologGroup, "labelSkip");
        assertTrue(on(() -> game.prologGroup.isVisible() && skip.isVisible() && skip.textEquals(game.manager.getText("Skip"))));
        start.tapAt(1920, 1920);
        // the first deck image to land loads the season's card; until then the card keeps the last season's state
        start.waitFor(() -> !game.prologGroup.isVisible() && game.gameScreen.stateGame == GameScreen.STATE_GAME.GAME
                && !game.gameScreen.cardsDeckArray.get(9).hasActions(), 10);
        // The chapter music is unloaded once the season is under way.
        assertFalse(on(() -> game.manager.isLoaded(music)));
        assertEquals(Manager.MUSIC_TYPE.game, game.manager.activeMusicType);
    }

    /** Presses a key through the window's key callback, with what it types through the char callback, as GLFW reports a keyboard. */
    private void key(int glfwKey, char... typed) throws Exception {
        start.run(() -> {
            // GLFW has no getter for callbacks: setting null returns the current one, which is put
            // straight back before use.
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            GLFWKeyCallback keys = GLFW.glfwSetKeyCallback(window, null);
            GLFWCharCallback chars = GLFW.glfwSetCharCallback(window, null);
            GLFW.glfwSetKeyCallback(window, keys);
            GLFW.glfwSetCharCallback(window, chars);
            // Scancode and modifiers are 0; only the key code and the action are read.
            keys.invoke(window, glfwKey, 0, GLFW.GLFW_PRESS, 0);
            for (char c : typed) chars.invoke(window, c);
            keys.invoke(window, glfwKey, 0, GLFW.GLFW_RELEASE, 0);
        });
        on(() -> null); // a frame has rendered since
    }

    /**
     * Depth first; the first visible match wins, or null if there is none. A hidden actor is never
     * returned, but its children are still searched.
     */
    private static Actor find(Group group, Predicate<Actor> test) {
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && test.test(actor)) return actor;
            Actor found = actor instanceof Group ? find((Group) actor, test) : null;
            if (found != null) return found;
        }
        return null;
    }

    private Actor button(Group group, String key) throws Exception {
        // The label is compared with the localized text, so the lookup holds in any language.
        return on(() -> find(group, a -> a instanceof MyButton && ((MyButton) a).getLabel() != null
                && ((MyButton) a).getLabel().textEquals(game.manager.getText(key))));
    }

    /** Taps the lit target of a tutorial once it takes touches. */
    private void tapFinger() throws Exception {
        start.waitFor(() -> game.trainingGroup.isVisible() && Start.<Actor>field(game.trainingGroup, "actor").isVisible() && free(), 30);
        start.tap(Start.field(game.trainingGroup, "actor"));
    }

    private boolean iconOpen(IconsGroup.TYPE type) throws Exception {
        // The icons are stored in the order of IconsGroup.TYPE.
        return on(() -> Start.field(game.gameScreen.iconsGroup.icons.get(type.ordinal()), "open"));
    }

    /** The music playing and the event background shown; only that background's texture is loaded. */
    private void scene(Manager.MUSIC_TYPE music, DynamicBg.TYPE bg) throws Exception {
        // isFinished means the asset queue is empty, so the isLoaded checks below see the final
        // state.
        start.waitFor(() -> game.gameScreen.dynamicBg.isVisible() == (bg != null) && game.manager.isFinished(), 10);
        assertEquals(music, game.manager.activeMusicType);
        // A null bg means no event background at all may stay loaded.
        for (DynamicBg.TYPE type : DynamicBg.TYPE.values())
            assertEquals(type == bg, on(() -> game.manager.isLoaded("texture/Bg/" + type + ".png")));
    }

    /**
     * A scripted path, with tutorials and event scenes on the way: a new game from the start
     * menu, left everywhere but at 121, 132 and 143, through a death, into season 2's prologue.
     */
    @Test
    public void scriptedPathThroughTutorialsEventsAndDeathIntoSeasonTwo() throws Exception {
        open(false);
        play(true);
        // Death cards are recorded as negative, so 125 and the death card that shares its index
        // stay apart in seen.
        List<Integer> right = Arrays.asList(121, 132, 143), seen = new ArrayList<>();
        int index;
        do {
            waitCard();
            index = card();
            boolean death = on(() -> game.gameScreen.card.getType_card() == Card.TYPE_CARD.DEATH);
            seen.add(death ? -index : index);
            switch (index) {
                case 633: // swipe demo and the category labels, which start the categories at 51
                    assertTrue(on(() -> game.trainingGroup.isVisible() && Start.<Boolean>field(game.trainingGroup, "cardTrain")));
                    assertNotNull(on(() -> game.trainingGroup.findActor("labelCategory")));
                    assertEquals("[51, 51, 51, 51]", categories());
                    break;
                case 140: scene(Manager.MUSIC_TYPE.BANK_JOB, DynamicBg.TYPE.BankJob); break;
                case 141: scene(Manager.MUSIC_TYPE.BANK_JOB2, DynamicBg.TYPE.BankJob2); break;
                case 112: scene(Manager.MUSIC_TYPE.CHASE, DynamicBg.TYPE.Chase); break;
                case 150: scene(Manager.MUSIC_TYPE.game, null); break; // 114's DefaultMusicAndBg
                case 142: scene(Manager.MUSIC_TYPE.game, DynamicBg.TYPE.Newspaper); break;
                case 143: scene(Manager.MUSIC_TYPE.game, null); break; // 142 has next index -1
            }
            swipe(!right.contains(index));
            // A death goes back to the start menu; the season is unchanged, so no prologue plays.
            if (death) play(false);
            else if (index == 633) {
                assertFalse(game.trainingGroup.isVisible());
                assertNull(on(() -> game.trainingGroup.findActor("labelCategory")));
            } else if (index == 110) { // Law would reach 0: the helper tutorial, with an UP25 card
                tapFinger();
                assertTrue(iconOpen(IconsGroup.TYPE.Helper));
                // The first card helper is the UP25 one. It starts with 2 and the tutorial spends
                // one.
                HelpMenu.Helper up25 = game.gameScreen.helpMenu.getCardHelpers().get(0);
                assertEquals(2, (int) on(() -> Start.field(up25, "amount")));
                tapFinger(); // Use
                tapFinger(); // the category at 1
                assertEquals("[61, 51, 26, 61]", categories());
                assertEquals(1, (int) on(() -> Start.field(up25, "amount")));
                start.tap(button(game.gameScreen.helpMenu, "Close"));
            } else if (index == 120) { // 164 opens four icons and leads to a free Cafe
                tapFinger();
                for (IconsGroup.TYPE type : IconsGroup.TYPE.values()) assertTrue(iconOpen(type));
                start.waitFor(() -> game.gameScreen.businessMenu.isVisible(), 10);
                tapFinger(); // slot 0
                Array<Group> shop = Start.field(game.gameScreen.businessMenu, "shopArray");
                assertTrue(on(() -> Start.<MyButton>field(shop.get(0), "buy").getLabel().textEquals(game.manager.getText("Free"))));
                int money = MainClass.money;
                tapFinger(); // the Cafe
                assertEquals(0, (int) on(() -> Start.field(Start.<Array<?>>field(game.gameScreen.businessMenu, "businessArray").get(0), "type")));
                assertEquals(money, MainClass.money);
                start.tap(game.gameScreen.businessMenu.topPanel.getChild(1)); // Back
            } else if (index == 121) { // 777's buff popup frames the buffs, which stay uncovered
                start.waitFor(() -> game.popUp.isVisible() && free(), 30);
                assertTrue(on(() -> Start.<Label>field(game.popUp, "label").textEquals(game.manager.getText("TrainBuff"))));
                for (BuffsGroup.Buff buff : game.gameScreen.buffsGroup.getBuffsArray())
                    assertNull(on(() -> {
                        // The centre of each buff in stage coordinates must hit no touchable
                        // actor, so the popup leaves the buffs uncovered.
                        Vector2 centre = buff.localToStageCoordinates(new Vector2(buff.getWidth() / 2, buff.getHeight() / 2));
                        return game.stage.hit(centre.x, centre.y, true);
                    }));
                // Elsewhere on the screen the popup still takes the touch.
                assertNotNull(on(() -> game.stage.hit(1920, 2400, true)));
                start.tap(button(game.popUp, "Close"));
            }
        } while (index != 190);
        skipPrologue(2);
        waitCard();
        assertEquals(210, card());
        // The full path in order. Any change to a choice's next index shows up here first.
        assertEquals(Arrays.asList(633, 110, 120, 164, 121, 777, 122, 140, 141, 112, 114, 150, 142, 143, 160, 131, 125, -125,
                132, 123, 133, 134, 126, 135, 190), seen);
    }

    /** The ending: the last season's end shows the final screen; its tap after "Skip" restarts in hard mode, which can be left. */
    @Test
    public void lastSeasonEndsInFinalScreenThenHardModeAndLeavingIt() throws Exception {
        open(false);
        play(true);
        // Skips season 1 outright, so only season 2's intro plays.
        start.run(() -> game.cardCenter.nextSeason());
        skipPrologue(2);
        // Season 2's card 291 ends the last season when swiped left.
        setCard(291);
        swipe(true);
        // The final screen is the newest actor on the stage, and its last child is "Skip".
        Group finalScreen = on(() -> (Group) game.stage.getActors().peek());
        start.waitFor(() -> finalScreen.getChildren().peek().isVisible(), 60); // "Skip"
        assertEquals(Manager.MUSIC_TYPE.main, game.manager.activeMusicType);
        start.tapAt(1920, 1920);
        start.waitFor(() -> game.popUp.isVisible() && free(), 10);
        assertFalse(finalScreen.isVisible());
        assertTrue(on(() -> Start.<Label>field(game.popUp, "label").textEquals(game.manager.getText("Final4"))));
        assertEquals(1, MainClass.hard);
        assertTrue(game.startMenu.hardIcon.isVisible());
        start.tap(button(game.popUp, "Close"));
        start.tap(button(game.startMenu, "LeaveHard"));
        start.tap(button(game.popUp, "Yes"));
        assertEquals(0, MainClass.hard);
        // The default of 1 means a missing key fails too, so 0 must have been written.
        assertEquals(0, (int) on(() -> game.manager.preferences.getInteger("Hard", 1)));
        assertFalse(game.startMenu.hardIcon.isVisible());
        assertNull(button(game.startMenu, "LeaveHard"));
    }

    /** The ending's rules: a hard game starts past the tutorials, a death restarts it all, still hard; a last season ends in the final screen. */
    @Test
    public void lastSeasonRunOutAndHardModeDeath() throws Exception {
        open(false);
        // Restarting with true starts a hard game before the start menu is tapped.
        start.run(() -> game.restartGame(true));
        play(true); // a hard game starts past the tutorial card, at half values
        assertEquals(120, card());
        assertEquals("[50, 50, 50, 50]", categories());
        setCard(125);
        swipe(true); // to 111, a death card
        waitCard();
        assertEquals(Card.TYPE_CARD.DEATH, on(() -> game.gameScreen.card.getType_card()));
        swipe(true);
        start.waitFor(() -> game.startMenu.isVisible() && free(), 30);
        assertEquals(1, MainClass.hard);
        assertEquals(0, MainClass.life);
        // A death in hard mode does not mark season 1 as told.
        assertFalse(on(() -> game.manager.preferences.getBoolean("story-1", false)));
        assertEquals(120, card());
        start.run(() -> game.cardCenter.nextSeason());
        int actors = on(() -> game.stage.getActors().size);
        assertNull(on(() -> {
            // With every season 2 card from 200 to 299 removed, findCard has nothing left and
            // gives null. The season ends, and one actor is added to the stage.
            for (int i = 200; i < 300; i++) game.cardCenter.removeCard(i, false);
            return game.cardCenter.findCard();
        }));
        assertEquals(2, MainClass.season);
        assertEquals(actors + 1, (int) on(() -> game.stage.getActors().size));
    }

    /**
     * The tutorials' rules: while the helper is locked, the first category change to 0 only takes it to 1
     * and starts the helper tutorial once; after that 0 is a death. A new game locks it again.
     */
    @Test
    public void helperTutorialOnceAtTheFirstZero() throws Exception {
        open(false);
        play(true);
        CategoriesGroup categoriesGroup = game.gameScreen.categoriesGroup;
        // -100 from 51 would go below 0, but while the helper is locked the category stops at 1.
        start.run(() -> categoriesGroup.addCategoryValue(true, -100, 0, 0, 0));
        assertEquals("[1, 51, 51, 51]", categories());
        assertTrue(iconOpen(IconsGroup.TYPE.Helper));
        assertTrue(on(() -> game.trainingGroup.isVisible() && !game.manager.systemPreferences.getBoolean("TrainHelper", true)));
        // The second drop is no longer held at 1, and isDeath reports a death.
        start.run(() -> categoriesGroup.addCategoryValue(true, -100, 0, 0, 0));
        assertEquals(0, (int) on(categoriesGroup::isDeath));
        start.run(() -> game.restartGame(false));
        assertTrue(on(() -> Start.field(game.gameScreen.categoriesGroup, "training")));
    }

    /**
     * Event scenes' rules: a new event background unloads the last one; a card with a next index keeps the
     * event's music and background, and one with next index -1 brings the game music back.
     */
    @Test
    public void eventSceneStaysUntilACardWithNoNextIndex() throws Exception {
        open(false);
        play(true);
        // Starts the event directly, without the card that would lead to it.
        start.run(() -> game.gameScreen.card.checkEvent("Chase", false));
        scene(Manager.MUSIC_TYPE.CHASE, DynamicBg.TYPE.Chase);
        start.run(() -> game.gameScreen.card.checkEvent("BankJob2", false));
        scene(Manager.MUSIC_TYPE.BANK_JOB2, DynamicBg.TYPE.BankJob2);
        swipe(true); // 633 leads to 110
        waitCard();
        scene(Manager.MUSIC_TYPE.BANK_JOB2, DynamicBg.TYPE.BankJob2);
        setCard(120);
        swipe(true);
        scene(Manager.MUSIC_TYPE.game, null);
    }

    /** Types into the console's first row, valueCategory, and taps Accept. */
    private void setValueCategory(char... digits) throws Exception {
        // Row 0 of the console is valueCategory.
        start.tap(on(() -> Start.field(Start.<Array<?>>field(game.console, "rows").get(0), "field")));
        key(GLFW.GLFW_KEY_END);
        // END and three backspaces clear at most three characters. That is enough for any value up
        // to 999.
        for (int i = 0; i < 3; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        // GLFW's digit key codes run in order from GLFW_KEY_0, so '2' presses GLFW_KEY_0 + 2 and
        // also types the char.
        for (char digit : digits) key(GLFW.GLFW_KEY_0 + digit - '0', digit);
        start.tap(button(game.console, "Accept"));
    }

    /** Debug mode: the Rate button and F9 toggle the console; a value typed there is what the game then uses, until emptied. */
    @Test
    public void debugConsoleTunesTheGame() throws Exception {
        open(true);
        // The Rate button has no label, so it is found by its image region.
        start.tap(on(() -> find(game.startMenu, a -> a instanceof MyButton && ((MyButton) a).getImage() != null
                && ((MyButton) a).getImage().getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) ((MyButton) a).getImage().getDrawable()).getRegion() == game.manager.getRegion("Rate"))));
        assertTrue(game.console.isVisible());
        key(GLFW.GLFW_KEY_F9);
        assertFalse(game.console.isVisible());
        key(GLFW.GLFW_KEY_F9);
        setValueCategory('2', '5');
        assertEquals(25, SettingsGame.valueCategory);
        assertEquals(25, (int) on(() -> game.manager.debugPreferences.getInteger("valueCategory", 0)));
        start.tap(button(game.console, "Close"));
        assertFalse(game.console.isVisible());
        play(true);
        setCard(120); // [1, 2, 3, 0] on the left, at 25 a step
        swipe(true);
        waitCard();
        // 51 + 1×25 = 76. 51 + 2×25 and 51 + 3×25 both stop at 100, and 0 steps keeps 51.
        assertEquals("[76, 100, 100, 51]", categories());
        key(GLFW.GLFW_KEY_F9);
        setValueCategory(); // an emptied field goes back to the default
        // 10 is the value used once the stored key is gone.
        assertEquals(10, SettingsGame.valueCategory);
        assertFalse(on(() -> game.manager.debugPreferences.contains("valueCategory")));
    }

    /**
     * Debug mode's rules: the game's debug keys are dead while the console is open; F1, 2-5, F6, F12 and
     * F5 do what MainClass and GameScreen say.
     */
    @Test
    public void debugKeys() throws Exception {
        open(true);
        play(true);
        key(GLFW.GLFW_KEY_F9);
        // With the console open, key 3 starts no event, so the game music plays on.
        key(GLFW.GLFW_KEY_3);
        assertEquals(Manager.MUSIC_TYPE.game, game.manager.activeMusicType);
        key(GLFW.GLFW_KEY_F9);
        key(GLFW.GLFW_KEY_F1);
        assertTrue(on(() -> game.stage.isDebugAll() && game.gameScreen.stage.isDebugAll() && game.gameScreen.stageMenu.isDebugAll()));
        key(GLFW.GLFW_KEY_F1);
        // F1 is a toggle: a second press turns debug drawing off again.
        assertFalse(on(() -> game.stage.isDebugAll() || game.gameScreen.stage.isDebugAll()));
        key(GLFW.GLFW_KEY_3);
        scene(Manager.MUSIC_TYPE.BANK_JOB, DynamicBg.TYPE.BankJob);
        List<String> log = new ArrayList<>();
        // Only the message is kept, so the assertion below matches the text alone.
        start.run(() -> Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                log.add(message);
            }
        }));
        key(GLFW.GLFW_KEY_4);
        key(GLFW.GLFW_KEY_5);
        assertTrue(log.contains("isTimerActive=true"));
        setCard(120);
        swipe(true);
        waitCard();
        key(GLFW.GLFW_KEY_2); // back to the values before the last choice
        assertEquals("[51, 51, 51, 51]", categories());
        int actors = on(() -> game.stage.getActors().size);
        // F6 adds exactly one actor to the stage.
        key(GLFW.GLFW_KEY_F6);
        assertEquals(actors + 1, (int) on(() -> game.stage.getActors().size));
        GameScreen screen = game.gameScreen;
        // F12 builds a new GameScreen, which starts again at card 633.
        key(GLFW.GLFW_KEY_F12);
        assertNotSame(screen, game.gameScreen);
        assertEquals(633, card());
        // F5 moves on to season 2 and shows its prologue.
        key(GLFW.GLFW_KEY_F5);
        assertEquals(2, MainClass.season);
        assertTrue(game.prologGroup.isVisible());
    }
}
