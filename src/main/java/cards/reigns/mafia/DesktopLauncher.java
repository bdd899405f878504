package cards.reigns.mafia;

import cards.reigns.mafia.desktop.DesktopAds;
import cards.reigns.mafia.desktop.DesktopHelper;
import cards.reigns.mafia.desktop.DesktopIab;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start, run from the assets folder: {@code debug} as the first argument starts the
 * debug build (console, debug keys).
 */
public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Mafia");
        // A 9:16 portrait window.
        config.setWindowedMode(540, 960);
        config.setForegroundFPS(60);
        // preferences beside the saves, in the working folder
        config.setPreferencesConfig(".prefs/", Files.FileType.Local);
        // Only an exact lower-case "debug" as the first argument selects the debug build; no
        // arguments at all starts the release build.
        boolean debug = arg.length > 0 && arg[0].equals("debug");
        new Lwjgl3Application(new MainClass(new DesktopIab(), new DesktopAds(), new DesktopHelper(), debug, false), config);
    }
}
