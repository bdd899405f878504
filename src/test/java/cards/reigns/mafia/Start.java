package cards.reigns.mafia;

import cards.reigns.mafia.desktop.DesktopAds;
import cards.reigns.mafia.desktop.DesktopHelper;
import cards.reigns.mafia.desktop.DesktopIab;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game the way DesktopLauncher does, in a window (under Xvfb), with its preferences and
 * local files in a fresh folder, and drives it from the test thread.
 */
public class Start {
    public final MainClass game;
    public final DesktopIab iab = new DesktopIab();
    public final DesktopAds ads = new DesktopAds();
    public final File dir;

    private final Thread thread;

    /**
     * Each start without a folder gets a new temporary one, so no preferences or saves carry over
     * from an earlier test.
     */
    public Start(boolean debug) throws Exception {
        this(debug, java.nio.file.Files.createTempDirectory("mafia").toFile());
    }

    /** Starts the game on the preferences and saves that an earlier start left in dir. */
    public Start(boolean debug, File dir) throws Exception {
        this.dir = dir;
        game = new MainClass(iab, ads, new DesktopHelper(), debug, false);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(540, 960);
        // Preferences are absolute files under dir/prefs/, which is where prefs() writes them
        // before a restart.
        config.setPreferencesConfig(dir.getPath() + "/prefs/", Files.FileType.Absolute);
        // OpenAL is never opened, so the window can run where there is no sound device.
        config.disableAudio(true);
        // The application runs its main loop inside its constructor until exit, so it gets its own
        // thread and the test thread drives it only by posting runnables.
        thread = new Thread(() -> new Lwjgl3Application(game, config) {
            @Override
            protected Files createFiles() {
                Files files = super.createFiles();
                // Every one-argument local(path) is resolved inside dir, so saves land in the
                // test's folder and not the working directory; all other calls go to the real
                // Files.
                return (Files) java.lang.reflect.Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                        (proxy, method, args) -> method.getName().equals("local")
                                ? new FileHandle(new File(dir, (String) args[0]))
                                : method.invoke(files, args));
            }
        });
        thread.start();
        // Gdx.app and game.manager must exist before a condition can be posted, and the first card
        // marks a loaded game; loading may take up to 60 s.
        waitFor(() -> game.gameScreen != null && game.gameScreen.card != null, 60);
        sleep(1);
    }

    /**
     * Runs the call on the game's thread after the current frame and waits up to 30 s. Its
     * exceptions come back wrapped in an ExecutionException. Calling this from the game's thread
     * blocks the loop, so it ends in a TimeoutException.
     */
    public <T> T run(Callable<T> call) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                future.complete(call.call());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future.get(30, TimeUnit.SECONDS);
    }

    public void run(Runnable runnable) throws Exception {
        run(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Polls every 100 ms on the game's thread, for example seconds 60 gives an end 60000 ms ahead.
     * Each poll may itself wait up to 30 s, so the total can run past seconds.
     */
    public void waitFor(Callable<Boolean> condition, float seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            // Before the application and manager exist there is nothing to post to, so the
            // condition is not run.
            if (Gdx.app != null && game.manager != null && Boolean.TRUE.equals(run(condition))) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }

    /** Closes the game as the window's close button does, and waits until it has ended. */
    public void close() throws Exception {
        // exit() only asks the loop to stop; the join then waits for its last frame and disposal,
        // at most 30 s, and does not fail if the thread still runs.
        Gdx.app.exit();
        thread.join(30000);
    }

    /** Writes a preferences file as the game leaves it, for a start on that saved game. */
    public static void prefs(File dir, String name, String... keyValues) throws Exception {
        // Writes the XML properties format that the desktop preferences read. Keys and values go
        // in unescaped, so they must not hold <, & or quotes.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
        // Pairs are taken two at a time; an odd last key has no value and is dropped, e.g. ("a",
        // "1", "b") writes only a.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            xml.append("<entry key=\"").append(keyValues[i]).append("\">").append(keyValues[i + 1]).append("</entry>\n");
        new File(dir, "prefs").mkdirs();
        java.nio.file.Files.write(new File(dir, "prefs/cards.reigns.mafia." + name).toPath(), xml.append("</properties>\n").toString().getBytes("UTF-8"));
    }

    /** Reads a field that its class keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        // Looks only at the runtime class itself, so an inherited field throws
        // NoSuchFieldException; a wrong T fails with ClassCastException at the caller.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    public static void sleep(float seconds) throws InterruptedException {
        // Fractions are cut to whole milliseconds, e.g. 0.03 gives 30 ms.
        Thread.sleep((long) (seconds * 1000));
    }

    /** Taps the centre of an actor through the input processor, as a finger would. */
    public void tap(Actor actor) throws Exception {
        Vector2 v = run(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tapAt(v.x, v.y);
    }

    /** Taps a point of the 3840 x 3840 game space. */
    public void tapAt(float stageX, float stageY) throws Exception {
        run(() -> {
            Vector2 v = game.viewportStatic.project(new Vector2(stageX, stageY));
            // The projection counts y up from the bottom, input counts it down from the top, e.g.
            // height 960 and projected y 100 gives 860.
            int x = (int) v.x, y = Gdx.graphics.getHeight() - (int) v.y;
            InputProcessor input = Gdx.input.getInputProcessor();
            // Pointer 0, left button; down and up come in the same frame, so this is a tap and
            // never a drag.
            input.touchDown(x, y, 0, 0);
            input.touchUp(x, y, 0, 0);
        });
        // Gives the UI's reactions time to run before the next step.
        sleep(0.3f);
    }

    /**
     * Presses and releases a key (a GLFW key code, e.g. GLFW.GLFW_KEY_ESCAPE) through the window's
     * own GLFW key callback, as the keyboard does; the game reads it in its next frame. It needs
     * only a running window, so it works while the game is still loading.
     */
    public static void key(int glfwKey) throws InterruptedException {
        Gdx.app.postRunnable(() -> {
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            // GLFW hands back the current callback only when a new one is set, so it is swapped
            // out and put back before use. The window must already have a key callback.
            GLFWKeyCallback keys = GLFW.glfwSetKeyCallback(window, null);
            GLFW.glfwSetKeyCallback(window, keys);
            keys.invoke(window, glfwKey, 0, GLFW.GLFW_PRESS, 0);
            keys.invoke(window, glfwKey, 0, GLFW.GLFW_RELEASE, 0);
        });
        // key() does not wait for its runnable, so this pause is the only guarantee that the press
        // has been read.
        sleep(0.3f);
    }

    /** Drags the game card sideways by dx screen pixels and lets it go. */
    public void swipe(int dx) throws Exception {
        // Window pixels, not game space; the card sits under the window's centre.
        int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
        run(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
        for (int i = 1; i <= 10; i++) {
            int step = i;
            // Integer steps move a tenth of dx each, e.g. dx 300 moves to x + 30, + 60, … + 300; a
            // small dx such as 25 moves 2, 5, 7 … and the release lands on the full dx.
            run(() -> Gdx.input.getInputProcessor().touchDragged(x + dx * step / 10, y, 0));
            sleep(0.03f);
        }
        run(() -> Gdx.input.getInputProcessor().touchUp(x + dx, y, 0, 0));
    }
}
