package cards.reigns.mafia.desktop;

import cards.reigns.mafia.BuildConfig;
import cards.reigns.mafia.Interface.Helper;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for the platform helper on the desktop start: it logs what it is asked (events, rate,
 * write us, more games) and reports no update.
 */
public class DesktopHelper implements Helper {

    @Override
    public void rateGame() {
        Gdx.app.log("DesktopHelper", "rateGame");
    }

    @Override
    public void moreGames() {
        Gdx.app.log("DesktopHelper", "moreGames");
    }

    @Override
    public void writeUs() {
        Gdx.app.log("DesktopHelper", "writeUs");
    }

    @Override
    public String getGameName() {
        return "Mafia";
    }

    @Override
    public void setListener(HelperListener listener) {
    }

    @Override
    public void logEvent(String event, Array<L.EventLog> params) {
        Gdx.app.log("DesktopHelper", "logEvent " + event + " " + params);
    }

    @Override
    public void downloadUpdate() {
    }

    @Override
    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void installUpdate() {
    }

    @Override
    public void setLaunchGameComplete() {
    }
}
