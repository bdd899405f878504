/*
 * Declares platform services the game calls: rating, more games, contact, event logging with
 * EventLog parameters, and update download, version and install. HelperListener receives progress
 * values, pop-ups and a handle callback.
 */
package cards.reigns.mafia.Interface;

import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.utils.Array;

public interface Helper {
    void rateGame();
    void moreGames();
    void writeUs();
    String getGameName();

    interface HelperListener {
        void setProgressBar(int progress);
        void showPopUp(String title, String message);
        void handle();

    }

    void setListener(HelperListener listener);
    void logEvent(String event, Array<L.EventLog> params);
    void downloadUpdate();
    String getVersion();
    void installUpdate();

    void setLaunchGameComplete();
}
