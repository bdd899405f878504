/*
 * Drives the desktop game through its own input from the start menu, past the prologue and one
 * left swipe, then reopens it with the first run's directory. The test passes only if the reopened
 * game shows the same card and money.
 */
package cards.reigns.mafia;

import cards.reigns.mafia.Utility.CardInfo;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {

    /** The index of the card in play; run on the game's thread. */
    static int cardIndex(MainClass game) throws Exception {
        return Start.<CardInfo>field(game.gameScreen.card, "cardInfo").index;
    }

    @Test
    public void startMenuPrologueFirstCardChoiceAndResume() throws Exception {
        Start start = new Start(false);
        MainClass game = start.game;
        assertTrue(start.run(() -> game.startMenu.isVisible()));
        // A new game opens on card 633.
        assertEquals(633, (int) start.run(() -> cardIndex(game)));

        start.tapAt(1920, 1680); // the play strip, below the hero
        start.waitFor(() -> game.prologGroup.isVisible(), 5);
        Start.sleep(4);
        start.tapAt(1920, 1920); // shows the skip hint
        start.tapAt(1920, 1920); // starts the game
        // Touches are only swiped once play has begun and loading has hidden.
        start.waitFor(() -> game.gameScreen.stateGame == GameScreen.STATE_GAME.GAME && !MainClass.loading.isVisible(), 10);

        start.swipe(-200);
        // Reading the index before it changes would still give 633.
        start.waitFor(() -> cardIndex(game) != 633, 10);
        int next = start.run(() -> cardIndex(game));
        int money = MainClass.money;
        start.close();

        // Reusing start.dir lets the new game load what the first one left there.
        Start again = new Start(false, start.dir);
        assertEquals(next, (int) again.run(() -> cardIndex(again.game)));
        assertEquals(money, MainClass.money);
        again.close();
    }
}
