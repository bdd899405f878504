/*
 * Runs the mafia card game end to end through the desktop Start harness and checks what play
 * leaves behind in preferences, save files and static money and life counters. Jobs gives each
 * test its own game: begin writes preferences into a new temporary directory, builds Start on it
 * and taps Play, and @After closes it. Rules starts one game for the whole class and resets it in
 * fresh before each test, then drives CardCenter, the card and the timers directly. Helpers read
 * the game's state inside start.run and wait on ready or dead before asserting, so each check sees
 * a card that has settled.
 */
package cards.reigns.mafia;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.Actors.CardView;
import cards.reigns.mafia.Groups.BuffsGroup;
import cards.reigns.mafia.Groups.CategoriesGroup;
import cards.reigns.mafia.Groups.DustsGroup;
import cards.reigns.mafia.Utility.Deck;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.stream.Stream;

import static org.junit.Assert.*;

/**
 * Playing cards, death and a new hero, second life and timed cards: Jobs plays each from the
 * desktop start on a saved game of history main, Rules tests what they rest on in one shared game.
 */
@RunWith(Enclosed.class)
public class PlayTest {

    /** Starts a saved game past the tutorials, with these main preferences too, and taps Play. */
    static Start begin(String... mainPrefs) throws Exception {
        // A new temporary directory per call keeps each game's preference and save files apart,
        // and restart reopens the same directory to prove what was saved.
        File dir = Files.createTempDirectory("mafia").toFile();
        // Preferences are written before Start is built, so the game reads them at launch.
        Start.prefs(dir, "system", "TrainHelper", "false");
        // The fixed main preferences come first and the test's own key and value pairs follow, so
        // callers add keys such as indexCard or Money as alternating key, value strings.
        Start.prefs(dir, "main", Stream.concat(Stream.of("story-1", "true", "Icons", "0;0;0;1;0;", "categories", "50;50;50;50;"),
                Stream.of(mainPrefs)).toArray(String[]::new));
        Start start = new Start(false, dir);
        start.tapAt(1920, 1680);
        // Blocks until ready holds, for at most 20 in waitFor's units.
        start.waitFor(() -> ready(start.game), 20);
        return start;
    }

    /** The card is up and takes a swipe. */
    static boolean ready(MainClass game) throws Exception {
        // The open deck banner must be hidden too, because a deck that opens after a choice shows
        // its banner before the next card takes a swipe.
        return game.gameScreen.stateGame == GameScreen.STATE_GAME.GAME && !MainClass.loading.isVisible()
                && Start.field(game.gameScreen.card, "state_card") == Card.STATE_CARD.GAME && !game.gameScreen.openDeckGroup.isVisible();
    }

    static int index(Start start) throws Exception {
        // The index is read inside start.run, like every other read of card state in these tests.
        return start.run(() -> StartTest.cardIndex(start.game));
    }

    static int[] categories(Start start) throws Exception {
        // The list is fetched outside run, but the four values are read inside it, in category
        // order 0 to 3, which is the order every expected array here uses.
        Array<CategoriesGroup.Category> c = start.game.gameScreen.categoriesGroup.getCategories();
        return start.run(() -> new int[]{c.get(0).getValue(), c.get(1).getValue(), c.get(2).getValue(), c.get(3).getValue()});
    }

    /** Holds the card tilted by dx screen px, as a finger that has not let go. */
    static void tilt(Start start, int dx) throws Exception {
        // The touch starts at the screen centre, and release ends it at the same height.
        int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
        start.run(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
        // Ten drag steps move the finger by dx * step / 10 in integer pixels, so dx = 200 drags to
        // x + 20, x + 40 and so on up to x + 200, with a short sleep between steps.
        for (int i = 1; i <= 10; i++) {
            int step = i;
            start.run(() -> Gdx.input.getInputProcessor().touchDragged(x + dx * step / 10, y, 0));
            Start.sleep(0.03f);
        }
        // The finger stays down for half a second so the answer preview and category dots have
        // time to appear before the test reads them.
        Start.sleep(0.5f);
    }

    static void release(Start start, int dx) throws Exception {
        // Lifts the finger that tilt put down; pass the same dx so the lift happens where the drag
        // ended.
        start.run(() -> Gdx.input.getInputProcessor().touchUp(Gdx.graphics.getWidth() / 2 + dx, Gdx.graphics.getHeight() / 2, 0, 0));
    }

    /** A field the card view keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T viewField(Object card, String name) throws Exception {
        // getDeclaredField only finds fields declared on CardView itself, and f.get throws unless
        // card is a CardView.
        Field f = CardView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(card);
    }

    /** A deck of CardCenter's list "decks" or "startDecks". */
    static Deck deck(MainClass game, String list, int index) throws Exception {
        // Linear search by Deck.index that returns the first match, or null when the list holds no
        // deck with that index.
        for (Deck d : new Array.ArrayIterable<>(Start.<Array<Deck>>field(game.cardCenter, list)))
            if (d.index == index) return d;
        return null;
    }

    /** The death card is face up. */
    static boolean dead(Start start) throws Exception {
        Card card = start.game.gameScreen.card;
        // Both checks are needed: the death card counts as up only once its state has reached
        // GAME, not while it is still loading.
        return card.getType_card() == Card.TYPE_CARD.DEATH && Start.field(card, "state_card") == Card.STATE_CARD.GAME;
    }

    // ---------------------------------------------------------------- one test a job, through the UI

    public static class Jobs {
        private Start start;
        private MainClass game;

        private void play(String... mainPrefs) throws Exception {
            start = begin(mainPrefs);
            game = start.game;
        }

        /** Plays the saved game's card to the left, which kills, and waits for the death card. */
        private void die(String... mainPrefs) throws Exception {
            play(mainPrefs);
            start.swipe(-200);
            start.waitFor(() -> dead(start), 10);
        }

        @After
        public void close() throws Exception {
            // Guards against a begin that threw before start was assigned.
            if (start != null) start.close();
        }

        /** Closes the game as the window's close button does, and starts it again on its files. */
        private Start restart() throws Exception {
            start.close();
            // start is reassigned so @After closes the new game, and reusing start.dir makes it
            // load the files the first game wrote.
            return start = new Start(false, start.dir);
        }

        @Test
        public void choiceShowsPreviewsAppliesEffectsOpensADeckAndIsSaved() throws Exception {
            // Business "0;" and BuffsCategory "0;1;0;0;" give the business income and the +2
            // Streets buff that the expected category values below depend on.
            play("indexCard", "122", "Business", "0;", "BuffsCategory", "0;1;0;0;");
            assertEquals(122, index(start));
            tilt(start, 200); // towards the right answer
            // deltaCategoryIcons holds one dot per category, and it is shown only for categories
            // the previewed answer changes.
            Array<Image> dots = Start.field(game.gameScreen.categoriesGroup, "deltaCategoryIcons");
            assertTrue(start.run(() -> game.gameScreen.card.getLabelV2().isVisible() && !game.gameScreen.card.getLabelV1().isVisible()));
            // The right answer's label must carry card 122's R text.
            assertEquals(game.manager.getDataText("c122-R"), start.run(() -> game.gameScreen.card.getLabelV2().getText().toString()));
            assertArrayEquals(new boolean[]{true, false, true, true}, start.run(() -> new boolean[]{
                    dots.get(0).isVisible(), dots.get(1).isVisible(), dots.get(2).isVisible(), dots.get(3).isVisible()}));
            release(start, 200);
            // Waits for the banner first, then for ready, since the banner must go away before the
            // next card is playable.
            start.waitFor(() -> game.gameScreen.openDeckGroup.isVisible(), 5); // the banner of the deck named by indexVisor
            assertEquals(game.manager.getDataText("DeckDocks"), start.run(() -> Start.<Label>field(game.gameScreen.openDeckGroup, "labelNameDeck").getText().toString()));
            start.waitFor(() -> ready(game), 20);
            assertEquals(140, index(start)); // the open deck's card comes first
            // buff +2 on Streets, then the right parameters x10, then the business income
            assertArrayEquals(new int[]{60, 52, 40, 60}, categories(start));
            assertEquals(1500, MainClass.money);
            // After the restart, the card index, categories, money, the open deck 1001 and the
            // used card must all match what the first game had.
            Start again = restart();
            assertEquals(140, index(again));
            assertArrayEquals(new int[]{60, 52, 40, 60}, categories(again));
            assertEquals(1500, MainClass.money);
            assertTrue(again.run(() -> deck(again.game, "decks", 1001).deckIsOpen));
            // Asking for 122 by index must give back some other card once 122 is used.
            assertNotEquals(122, (int) again.run(() -> again.game.cardCenter.findCard(122).index)); // used
        }

        @Test
        public void deathShowsTheDeathCardAndATapStartsANewHero() throws Exception {
            die("indexCard", "110", "Money", "7000"); // Law -60 from 50
            // The hero's name is taken before death so it can be matched against HeroSave and the
            // death list later.
            String hero = start.run(() -> game.startMenu.activeHero.getHeroName());
            assertEquals(game.manager.getText("Death-2-0"), start.run(() -> PlayTest.<Label>viewField(game.gameScreen.card, "labelDeath").getText().toString()));
            // Index 2 is the third skull of deathScullsArray.
            assertTrue(start.run(() -> PlayTest.<Array<Image>>viewField(game.gameScreen.card, "deathScullsArray").get(2).isVisible()));
            assertEquals(0, MainClass.money); // percentMinusMoneyDeath is 100
            // The swipe is sent only after loading hides, otherwise it would not reach the death
            // card.
            start.waitFor(() -> !MainClass.loading.isVisible(), 15);
            start.swipe(-200);
            // A new hero is ready when the start menu is back showing exactly one hero cell.
            start.waitFor(() -> game.startMenu.isVisible() && Start.<Array<?>>field(game.startMenu, "heroCells").size == 1, 15);
            assertEquals(1, MainClass.life);
            assertEquals("0;", game.manager.systemPreferences.getString("main-Arch-2", "")); // deaths achievement at 1
            // HeroSave must record the dead hero's name and zero money.
            assertTrue(start.run(() -> L.getSaveFile("HeroSave").readString().startsWith("Name=" + hero + ";Money=0;")));
            Start again = restart();
            // The restarted game must reload the one recorded death under the same hero name.
            assertEquals(1, (int) again.run(() -> again.game.startMenu.playerDeathArray.size));
            assertEquals(hero, again.run(() -> again.game.startMenu.playerDeathArray.get(0).name));
        }

        @Test
        public void secondLifeRestoresTheStateBeforeTheChoice() throws Exception {
            // BuffsCategory "1;0;0;0;" gives a buff that second life must bring back.
            die("indexCard", "110", "Money", "7000", "BuffsCategory", "1;0;0;0;");
            assertTrue(start.run(() -> game.gameScreen.secondLifeButton.isVisible()));
            assertEquals(Manager.MUSIC_TYPE.DEATH, game.manager.activeMusicType);
            // Waits until the button has fully faded in, alpha exactly 1, so the tap lands on a
            // fully shown button.
            start.waitFor(() -> !MainClass.loading.isVisible() && game.gameScreen.secondLifeButton.getColor().a == 1, 20);
            start.tap(game.gameScreen.secondLifeButton); // a reward ad through the desktop bridge
            start.waitFor(() -> game.gameScreen.card.getType_card() == Card.TYPE_CARD.SIMPLE, 5);
            // Second life restores card 110, the categories, money and buffs as they were before
            // the fatal swipe, and switches the music back from DEATH.
            assertEquals(110, index(start));
            assertArrayEquals(new int[]{50, 50, 50, 50}, categories(start));
            assertEquals(7000, MainClass.money);
            assertArrayEquals(new int[]{1, 0, 0, 0}, start.run(() -> game.gameScreen.buffsGroup.getBuffs()));
            assertEquals(Manager.MUSIC_TYPE.game, game.manager.activeMusicType);
            assertFalse(start.run(() -> game.gameScreen.secondLifeButton.isVisible()));
        }

        @Test
        public void timedCardCountsDownUntilACardStopsIt() throws Exception {
            play("indexCard", "112");
            // The first child of timerManager is the panel that card 112's timer shows.
            Group panel = start.run(() -> (Group) game.gameScreen.timerManager.getChildren().first());
            // Child 1 of the panel is the countdown label, and the pattern accepts 00:20 to 00:39.
            assertTrue(start.run(() -> panel.isVisible() && ((Label) panel.getChildren().get(1)).getText().toString().matches("00:[23]\\d")));
            assertTrue(start.run(() -> game.gameScreen.dynamicBg.isVisible())); // the chase
            start.swipe(-200);
            start.waitFor(() -> StartTest.cardIndex(game) == 114 && ready(game), 10);
            assertTrue(start.run(() -> panel.isVisible()));
            start.swipe(-200); // StopTimerToSetCard=113
            start.waitFor(() -> StartTest.cardIndex(game) != 114 && ready(game), 10);
            // The panel is hidden and no timer is active.
            assertFalse(start.run(() -> panel.isVisible() || game.gameScreen.timerManager.isActiveTimer()));
            start.waitFor(() -> !game.gameScreen.dynamicBg.isVisible(), 5); // DefaultMusicAndBg
        }

        @Test
        public void hardModeDeathRestartsTheGame() throws Exception {
            // Hard and Life 4 set up the hard mode death case: afterwards the game is rebuilt and
            // both save files are gone.
            die("indexCard", "125", "Hard", "1", "Life", "4");
            start.waitFor(() -> !MainClass.loading.isVisible(), 20);
            GameScreen old = game.gameScreen;
            start.swipe(-200);
            // A different GameScreen object shows that the game was rebuilt, not just sent back to
            // the menu.
            start.waitFor(() -> game.gameScreen != old && game.startMenu.isVisible(), 20);
            assertEquals(1, MainClass.hard);
            // Life is back to 0 after the hard mode death.
            assertEquals(0, MainClass.life);
            assertEquals("1;", game.manager.systemPreferences.getString("main-Arch-2", "")); // the fifth death
            assertFalse(start.run(() -> L.getSaveFile("HeroSave").exists() || L.getSaveFile("usedCard1").exists()));
        }
    }

    // ---------------------------------------------------------------- the rules, on one shared game

    public static class Rules {
        /**
         * Shared by every Rules test, so each test relies on fresh to undo what the test before it
         * changed.
         */
        private static Start s;
        private static MainClass g;

        @BeforeClass
        public static void startShared() throws Exception {
            // Started once for the class with card 120 up.
            s = begin("indexCard", "120");
            g = s.game;
        }

        @AfterClass
        public static void closeShared() throws Exception {
            s.close();
        }

        /** A fresh season past its first card (no flags, no counters), categories at 50, no money. */
        @Before
        public void fresh() throws Exception {
            s.run(() -> {
                // Undoes a death card that an earlier test left showing, so the reset below starts
                // from a living card.
                if (g.gameScreen.card.getType_card() == Card.TYPE_CARD.DEATH) g.gameScreen.card.secondLife();
                // Clearing main preferences drops every flag such as rosaFriend or paidBlue that
                // an earlier test set.
                g.manager.preferences.clear();
                L.getSaveFile("usedCard1").delete();
                // Reloads the season after the used-card file is deleted, so it starts with no
                // used cards and no counters.
                g.cardCenter.loadSeason();
                // Marks 633 as used first, which is why the used list begins with 633.
                g.cardCenter.removeCard(633, true);
                g.gameScreen.timerManager.stopAll();
                // Hides a tutorial that an earlier test left open.
                g.trainingGroup.setVisible(false); // a tutorial that a test left open
                g.gameScreen.buffsGroup.removeAll();
                g.gameScreen.categoriesGroup.setCategoryValue(50, 50, 50, 50);
                MainClass.money = 0;
                MainClass.taxSum = 0;
            });
        }

        static String usedCards() throws Exception {
            // Gives "" when no card has been used yet; otherwise indices each end with a dot, such
            // as "633.120.".
            return s.run(() -> L.getSaveFile("usedCard1").exists() ? L.getSaveFile("usedCard1").readString() : "");
        }

        /** Puts the card up as the game does after a choice. */
        static void show(int index) throws Exception {
            s.run(() -> {
                // The LOAD state makes the card go through its normal appearance, and waitFor then
                // waits until it is ready.
                g.gameScreen.card.setCard(g.cardCenter.findCard(index));
                g.gameScreen.card.setState_card(Card.STATE_CARD.LOAD);
            });
            s.waitFor(() -> ready(g), 15);
        }

        /** Runs card events as the cards' own event lists do. */
        static void events(String... events) throws Exception {
            s.run(() -> {
                // Each event is passed to checkEvent with false, in the order given.
                for (String event : events) g.gameScreen.card.checkEvent(event, false);
            });
        }

        static void choose(int dx) throws Exception {
            int from = index(s);
            s.swipe(dx);
            // A choice that kills leaves the death card up rather than a ready card, so either
            // outcome ends the wait.
            s.waitFor(() -> (StartTest.cardIndex(g) != from || dead(s)) && (ready(g) || dead(s)), 15);
        }

        @Test
        public void startDecksTakeTurnsAndFlagsSkipCards() throws Exception {
            assertArrayEquals(new int[]{120, 164, 121}, s.run(() -> {
                int[] drawn = new int[3];
                for (int i = 0; i < 3; i++) {
                    // Each draw is removed at once, so the next findCard cannot return it.
                    drawn[i] = g.cardCenter.findCard().index; // The Streets, The Family, a new round
                    g.cardCenter.removeCard(drawn[i], true);
                }
                return drawn;
            }));
            assertEquals("633.120.164.121.", usedCards());
            s.run(() -> g.manager.preferences.putBoolean("rosaRefused", true));
            // With rosaRefused set, card 123 is skipped and findCard(123) returns another card.
            assertNotEquals(123, (int) s.run(() -> g.cardCenter.findCard(123).index)); // genry0
            s.run(() -> g.manager.preferences.putBoolean("rosaFriend", true));
            show(124); // its Genry=rosaFriend event draws another card
            assertNotEquals(124, index(s));
            // 124 must still be recorded as used even though another card replaced it.
            assertTrue(usedCards().contains("124."));
            assertTrue(s.run(() -> { // a start deck whose last card is flagged away ends its round
                Deck family = deck(g, "startDecks", 902);
                // Leaves deck 902 with one card, which the flag then excludes, and turns its round
                // off so findCard has to fall back to deck 901.
                family.cards.truncate(1);
                family.cards.first().genry0 = "rosaRefused";
                family.round = false;
                return deck(g, "startDecks", 901).cards.contains(g.cardCenter.findCard(), true);
            }));
        }

        @Test
        public void queuedEndEventsRunWhenTheChoiceEnds() throws Exception {
            show(141);
            s.run(() -> {
                g.manager.preferences.putBoolean("rosaFriend", true);
                // Replaces card 141's end events so that a Genry event and a setNextCard are
                // queued for the end of the choice.
                g.cardCenter.findCard(141).eventEnd = Array.with("Genry=rosaFriend", "setNextCard=113");
            });
            choose(-200);
            assertEquals(113, index(s)); // not 141's own next card, 112
            assertFalse(usedCards().contains("120.")); // the Genry dealt no card of its own
        }

        @Test
        public void dustFadesWithItsDistanceFromTheMiddleAndWithItsParent() throws Exception {
            float[] alpha = new float[1];
            // The proxy Batch keeps the alpha of the last four-argument setColor call, and answers
            // boolean and float methods with false and 0 and every other method with null.
            Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class}, (proxy, method, args) -> {
                if (method.getName().equals("setColor") && args.length == 4) alpha[0] = (float) args[3];
                return method.getReturnType() == boolean.class ? false : method.getReturnType() == float.class ? 0f : null;
            });
            Actor dust = s.run(() -> {
                // Takes the first child of the first DustsGroup on the stage.
                for (Actor a : g.gameScreen.stage.getActors()) if (a instanceof DustsGroup) return ((Group) a).getChildren().first();
                return null;
            });
            float[] drawn = s.run(() -> {
                // Drawn 1800 px above y 1920 with parent alpha 1, then at 1920 with parent alpha
                // 0; both draws must set alpha 0.
                dust.setY(1920 + 1800);
                dust.draw(batch, 1);
                float far = alpha[0];
                dust.setY(1920);
                dust.draw(batch, 0);
                return new float[]{far, alpha[0]};
            });
            // A delta of 0 demands exactly 0 in both cases.
            assertArrayEquals(new float[]{0, 0}, drawn, 0);
        }

        @Test
        public void supervisorFollowsItsCadenceAndOpenDecksServeAtTheirCounter() throws Exception {
            s.run(() -> {
                // With counterCardLife at 1, which does not exceed minCardAfterDeath, supervisor
                // card 150 must not be dealt yet.
                g.cardCenter.counterSuperVisor = 6;
                g.cardCenter.counterCardLife = 1; // not more than minCardAfterDeath
            });
            assertNotEquals(150, (int) s.run(() -> g.cardCenter.findCard().index));
            s.run(() -> g.cardCenter.counterCardLife = 2);
            // Once counterCardLife reaches 2, card 150 is dealt and counterSuperVisor goes back to
            // 1.
            assertEquals(150, (int) s.run(() -> g.cardCenter.findCard().index));
            assertEquals(1, g.cardCenter.counterSuperVisor);
            assertEquals("DeckPolice", s.run(() -> g.cardCenter.findDeck(1002))); // counter 2, retires 150
            assertTrue(usedCards().contains("150."));
            // The Family, a new round of The Streets, then Police Trouble once two cards have passed
            assertArrayEquals(new int[]{164, 120, 160}, s.run(() -> new int[]{
                    g.cardCenter.findCard().index, g.cardCenter.findCard().index, g.cardCenter.findCard().index}));
            // deltaCounter is back to 0 after 160 was served.
            assertEquals(0, deck(g, "decks", 1002).deltaCounter);
            s.run(() -> g.cardCenter.removeFireCards()); // as a death does: fire cards of open decks go
            assertEquals(0, deck(g, "decks", 1002).cards.size);
            // removeFireCards empties deck 1002 and records 160 and then 161 as used.
            assertTrue(usedCards().endsWith("160.161."));
        }

        @Test
        public void countersRoundsAndOpenDecksSurviveALoad() throws Exception {
            int[] before = s.run(() -> {
                // Opens deck 1002 and draws twice so the counters and deltaCounter have moved
                // before saving.
                g.cardCenter.findDeck(1002);
                g.cardCenter.findCard();
                g.cardCenter.findCard();
                g.cardCenter.save();
                return new int[]{g.cardCenter.counterCard, g.cardCenter.counterSuperVisor, deck(g, "decks", 1002).deltaCounter};
            });
            // A reload must give back the same three values that were saved, and both start decks
            // must have their round set.
            s.run(() -> g.cardCenter.loadSeason());
            assertArrayEquals(before, new int[]{g.cardCenter.counterCard, g.cardCenter.counterSuperVisor, deck(g, "decks", 1002).deltaCounter});
            assertTrue(deck(g, "startDecks", 901).round && deck(g, "startDecks", 902).round);
        }

        @Test
        public void choiceAddsBuffsAndMoneyAndSetsFlags() throws Exception {
            show(777);
            // Hides the buff tutorial pop-up so it does not block the tilt.
            s.run(() -> g.popUp.setVisible(false)); // the buff tutorial's pop-up
            tilt(s, 200);
            Array<BuffsGroup.Buff> buffs = g.gameScreen.buffsGroup.getBuffsArray();
            // Only buff 1 shows its delta for the right answer of card 777.
            assertTrue(s.run(() -> Start.<Actor>field(buffs.get(1), "delta").isVisible() && !Start.<Actor>field(buffs.get(0), "delta").isVisible()));
            release(s, 200);
            s.waitFor(() -> StartTest.cardIndex(g) != 777 && ready(g), 15);
            // The right answer adds buff 1.
            assertArrayEquals(new int[]{0, 1, 0, 0}, s.run(() -> g.gameScreen.buffsGroup.getBuffs()));
            assertArrayEquals(new int[]{50, 60, 50, 50}, categories(s)); // buffs act from the next choice on
            show(141);
            choose(-200); // Money=25, in thousands
            assertEquals(112, index(s));
            // Money 25 in thousands on an empty purse gives 25000.
            assertEquals(25000, MainClass.money);
            // Card 141's left answer moves the categories from 50, 60, 50, 50 to 60, 62, 40, 70,
            // with the buff from 777 now taking part.
            assertArrayEquals(new int[]{60, 62, 40, 70}, categories(s));
            s.run(() -> MainClass.money = 2000);
            show(143);
            choose(200); // Money=-5 with 2000: all of it, and the debt becomes a Law debuff; flag paidBlue
            assertEquals(0, MainClass.money);
            // Category 2's buff of -1 is the Law debuff from the unpaid debt.
            assertEquals(-1, (int) s.run(() -> g.gameScreen.buffsGroup.getBuffs()[2]));
            assertTrue(g.manager.preferences.getBoolean("paidBlue", false));
        }

        @Test
        public void deathCardsAndTheTaxCardKill() throws Exception {
            // 30000000 is the large sum that death's percentMinusMoneyDeath must bring to 0.
            s.run(() -> MainClass.money = 30000000);
            show(125);
            choose(-200); // leads to 111, a mark-1 card: its text, the fifth skull, no second life
            assertTrue(s.run(() -> dead(s)));
            assertEquals(0, MainClass.money); // percentMinusMoneyDeath of a large sum
            assertEquals(s.run(() -> g.manager.getDataText(g.cardCenter.findCard(111).quest)),
                    s.run(() -> PlayTest.<Label>viewField(g.gameScreen.card, "labelDeath").getText().toString()));
            assertTrue(s.run(() -> PlayTest.<Array<Image>>viewField(g.gameScreen.card, "deathScullsArray").get(4).isVisible()));
            assertFalse(g.gameScreen.secondLifeButton.isVisible());
            // Brings the card back from death so the tax case can start from a living card.
            s.run(() -> g.gameScreen.card.secondLife());
            s.run(() -> MainClass.taxSum = 2000000); // the Tax event takes 7 more from Law on "don't pay"
            show(133);
            choose(-200);
            assertTrue(s.run(() -> dead(s)));
            assertEquals(g.manager.getText("Death-Tax"), s.run(() -> PlayTest.<Label>viewField(g.gameScreen.card, "labelDeath").getText().toString()));
            // Unlike the mark-1 death above, the tax death offers a second life.
            assertTrue(g.gameScreen.secondLifeButton.isVisible());
        }

        @Test
        public void timersRunTheirEventsAtZeroAndStop() throws Exception {
            show(120);
            s.run(() -> MainClass.money = 5000);
            // A one-second timer sets card 113 next, and another runs Money=-3, in thousands, at
            // one second, so 5000 becomes 2000 before the timers stop.
            events("TimerToSetCard=1;113", "TimerStart=Money=-3@1");
            s.waitFor(() -> !g.gameScreen.timerManager.isActiveTimer(), 10);
            assertEquals(2000, MainClass.money);
            choose(-200);
            assertEquals(113, index(s)); // setNextCard
            // Of four timers, StopTimerToSetCard=113 stops only the one for 113, which leaves two
            // visible entries, for 114 and for money.
            events("TimerToSetCard=60;113", "TimerToSetCard=60;114", "TimerStart=Money=-1@60", "StopTimerToSetCard=113");
            assertEquals(2, (int) s.run(() -> {
                int running = 0;
                for (Actor entry : g.gameScreen.timerManager.getChildren()) if (entry.isVisible()) running++;
                return running;
            }));
            events("StopAllTimer");
            assertFalse(s.run(() -> g.gameScreen.timerManager.isActiveTimer()));
            events("TimerStart=Money=-1@60");
            // Categories go back to 50 so that the next choice kills only through card 110 itself.
            s.run(() -> g.gameScreen.categoriesGroup.setCategoryValue(50, 50, 50, 50));
            show(110); // set while a timer runs: a death offers no second life and stops the timers
            choose(-200);
            assertTrue(s.run(() -> dead(s)));
            // The death reached while a timer was running shows no second life button and leaves
            // no timer active.
            assertFalse(g.gameScreen.secondLifeButton.isVisible() || s.run(() -> g.gameScreen.timerManager.isActiveTimer()));
        }
    }
}
