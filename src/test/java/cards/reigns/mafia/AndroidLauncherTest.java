/*
 * Runs AndroidLauncher under Robolectric, with ShadowGraphics letting the libGDX backend start
 * without a real GL context. Every test calls start() first: it drives the activity through its
 * full setup, takes the MainClass that the launcher handed to the backend, and puts Mockito mocks
 * in place of the menus, whose calls the tests then verify. The static flags on Appodeal and
 * AppUpdateManager steer ad fill and update availability; they outlive a single test and are
 * cleared in reset. Work the launcher posts to its runnable queue is run by hand on the test
 * thread, since no render loop drains it.
 */
package cards.reigns.mafia;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cards.reigns.mafia.Interface.AdHelper;
import cards.reigns.mafia.Interface.IabHelper;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Utility.L;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appodeal.ads.Appodeal;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Android start under Robolectric: the launcher as Android builds it, with no key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    /** Robolectric has no EGL: the GL check passes, and no surface ever comes to draw on. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    private ActivityController<AndroidLauncher> activity;
    private AndroidLauncher launcher;
    private MainClass game;

    private void start() {
        // setup() drives create, start, resume and visible, so the bridges and the billing
        // connection exist once it returns.
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = activity.get();
        // The ApplicationListener the launcher gave the backend is the game itself.
        game = (MainClass) launcher.getApplicationListener();
        // With no GL frame the game never makes its menus: mocks take their place.
        game.shopMenu = mock(ShopMenu.class);
        game.gameScreen = mock(GameScreen.class);
        // Mockito builds the mock without running a constructor, so its groupLoadAd field would
        // start null; a real Group is put in its place.
        game.gameScreen.groupLoadAd = new Group();
        game.popUp = mock(PopUp.class);
    }

    @After
    public void reset() {
        // Static fields persist across tests in the same JVM, so a flag one test sets would
        // otherwise change the next test's start.
        Appodeal.noFill = false;
        Appodeal.interstitialsShown = Appodeal.rewardedVideosShown = 0;
        AppUpdateManager.updateAvailable = false;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones, so name must be declared there.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Replaces the game's ad listener with a spy of itself. */
    private AdHelper.AdListener spyAdListener() throws Exception {
        // The spy starts from the real listener's state and still runs its real methods, while
        // recording each call for verify.
        AdHelper.AdListener listener = spy((AdHelper.AdListener) field(launcher.ad, "listener"));
        // Installed back into the helper, so the ad code now calls the spy rather than the
        // original listener.
        launcher.ad.setListener(listener);
        return listener;
    }

    /** Lets the helper's queue run, as MainClass.render does once the game is loaded, and runs the popups it posts. */
    private void launchComplete(int popUps) throws Exception {
        // Signals launch completion repeatedly until at least popUps runnables are queued, giving
        // up after 100 tries of 20 ms, about 2 s.
        for (int i = 0; i < 100 && launcher.getRunnables().size < popUps; i++) {
            launcher.helper.setLaunchGameComplete();
            Thread.sleep(20);
        }
        // Locks the queue because the helper's worker thread may still be adding to it while the
        // test thread runs the entries.
        synchronized (launcher.getRunnables()) {
            for (Runnable runnable : launcher.getRunnables()) runnable.run();
        }
    }

    @Test
    public void createsTheGameWithItsBridgesAndDestroysThem() throws Exception {
        start();
        // start() wires the launcher's own billing, ad and helper objects into the MainClass
        // statics.
        assertSame(launcher.iab, MainClass.iabHelper);
        assertSame(launcher.ad, MainClass.adHelper);
        assertSame(launcher.helper, MainClass.helper);
        assertNotNull(launcher.mFirebaseAnalytics);
        activity.pause().stop().destroy();
        // After destroy the launcher has dropped its billing client and shut down the helper's
        // executor.
        assertNull(field(launcher.iab, "mBillingClient"));
        assertTrue(((ExecutorService) field(launcher.helper, "service")).isShutdown());
    }

    @Test
    public void rewardAdHandsTheRequestedIndexToTheGame() throws Exception {
        start();
        AdHelper.AdListener listener = spyAdListener();
        MainClass.adHelper.showRewardAd(1);
        // The requested index 1 comes back to the listener unchanged, with an empty string and 0.
        verify(listener).onGetReward(1, "", 0);
        // Integer arithmetic: with a HelpMenu.price of 250000 the money event shows 250000 * 3 /
        // 1000 = 750.
        verify(game.gameScreen).showMoneyEvent(HelpMenu.price * 3 / 1000);
        verify(game.gameScreen).saveGame();
        assertEquals(1, Appodeal.rewardedVideosShown);
    }

    @Test
    public void withNoAdLoadedTheTimerReportsTheFailure() throws Exception {
        // Set before start so that no ad ever loads.
        Appodeal.noFill = true;
        start();
        AdHelper.AdListener listener = spyAdListener();
        MainClass.adHelper.showRewardAd(2);
        // Seven seconds of main-looper time pass with no failure reported; one more second
        // triggers it, so the timeout lies after 7 s and no later than 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        verify(listener, never()).onFailedRewardAd(any());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        verify(listener).onFailedRewardAd("NotAd");
        verify(listener, never()).onGetReward(anyInt(), any(), anyInt());
    }

    @Test
    public void interstitialWithinItsCooldownIsNotShown() {
        start();
        // The last ad was 30000 ms ago: a 60 s gap is not yet over, so nothing is shown, while a
        // 20 s gap is over and one interstitial is shown.
        MainClass.adHelper.setLastTimeAd(TimeUtils.millis() - 30000);
        MainClass.adHelper.showInterAd(0, 60);
        assertEquals(0, Appodeal.interstitialsShown);
        MainClass.adHelper.showInterAd(0, 20);
        assertEquals(1, Appodeal.interstitialsShown);
    }

    @Test
    public void billingConnectsAndTheStoreAnswersUnpaid() throws Exception {
        start();
        // The billing client is already connected after start; with no product details from the
        // store, getPrice answers "???".
        assertTrue(((BillingClient) field(launcher.iab, "mBillingClient")).isReady());
        assertEquals("???", MainClass.iabHelper.getPrice(IabHelper.SKU_VIP));
        MainClass.iabHelper.buy(IabHelper.SKU_VIP);
        MainClass.iabHelper.restorePurchase(false);
        // Neither buying nor restoring leaves a purchase behind, so VIP stays off.
        assertFalse(MainClass.vip);
    }

    @Test
    public void purchaseWithABadSignatureGrantsNothing() throws Exception {
        start();
        String json = "{\"productId\":\"vip\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}";
        launcher.iab.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(json, "c2lnbmF0dXJl")));
        assertFalse(MainClass.vip);
        // An empty key returns false straight away, before any decoding.
        assertFalse(PurchaseSignatureVerifier.verify("", json, "c2lnbmF0dXJl"));
        // A Base64 string that is not an X.509 RSA key makes KeyFactory fail, and verify rethrows
        // that as IOException.
        assertThrows(IOException.class, () -> PurchaseSignatureVerifier.verify("bm90IGEga2V5", json, "c2lnbmF0dXJl"));
    }

    @Test
    public void updatePopUpWaitsForTheLaunchToComplete() throws Exception {
        // Set before start so the update check at launch finds an update.
        AppUpdateManager.updateAvailable = true;
        start();
        // 200 ms with no launch-complete signal: the update popup must still be held back.
        Thread.sleep(200);
        verify(game.popUp, never()).showPopUp(any(), any(), any(), any(), any());
        launchComplete(1);
        verify(game.popUp).showPopUp(eq("UpdateAvailable"), eq("Close"), isNull(), eq("Update"), any());
    }

    @Test
    public void updatePopUpShowsWhenTheLaunchCompletesBeforeTheHelperWaits() throws Exception {
        AppUpdateManager.updateAvailable = true;
        // The helper's worker thread is held at its start, so the game's one call comes first.
        Semaphore gate = new Semaphore(0);
        // Every ThreadFactoryBuilder created during start() is a mock; RETURNS_SELF keeps its
        // chained setters working, and build() returns a factory whose threads wait on the gate
        // before running their task.
        try (MockedConstruction<ThreadFactoryBuilder> builders = mockConstruction(ThreadFactoryBuilder.class, withSettings().defaultAnswer(RETURNS_SELF),
                (builder, context) -> when(builder.build()).thenReturn(task -> new Thread(() -> { gate.acquireUninterruptibly(); task.run(); })))) {
            start();
        }
        // The one completion signal arrives while the worker is still held, so the test shows the
        // helper keeps a signal that came before it started waiting.
        launcher.helper.setLaunchGameComplete();
        gate.release();
        // Releases the worker, then waits up to about 2 s for its runnable to be queued.
        for (int i = 0; i < 100 && launcher.getRunnables().size < 1; i++) Thread.sleep(20);
        synchronized (launcher.getRunnables()) {
            for (Runnable runnable : launcher.getRunnables()) runnable.run();
        }
        verify(game.popUp).showPopUp(eq("UpdateAvailable"), eq("Close"), isNull(), eq("Update"), any());
    }

    @Test
    public void downloadProgressThenInstall() throws Exception {
        AppUpdateManager.updateAvailable = true;
        start();
        // Spied and put back into the helper, so progress calls can be verified.
        launcher.helper.listener = spy(launcher.helper.listener);
        MainClass.helper.downloadUpdate();
        AppUpdateManager store = launcher.helper.appUpdateManager;
        assertTrue(store.flowStarted);
        // 512 of 2048 bytes downloaded is reported as 25 percent.
        store.reportState(new InstallState(InstallStatus.DOWNLOADING, 512, 2048));
        verify(launcher.helper.listener).setProgressBar(25);
        store.reportState(new InstallState(InstallStatus.DOWNLOADED, 2048, 2048));
        // -1 marks the download as finished.
        verify(launcher.helper.listener).setProgressBar(-1);
        // Waits for two queued runnables, one of which shows the download-complete popup checked
        // below.
        launchComplete(2);
        ArgumentCaptor<Runnable> install = ArgumentCaptor.forClass(Runnable.class);
        verify(game.popUp).showPopUp(eq("DownloadUpdateComplete"), eq("Close"), isNull(), eq("Install"), install.capture());
        // Running the captured action of the Install button asks the update manager to complete
        // the update.
        install.getValue().run();
        assertTrue(store.completeRequested);
    }

    @Test
    public void logEventReachesAnalytics() {
        start();
        MainClass.helper.logEvent("End_Season_1", Array.with(new L.EventLog("Gold", "5")));
        // The event name is recorded once, and each EventLog becomes a string entry of its bundle,
        // here Gold = 5.
        assertEquals(Collections.singletonList("End_Season_1"), launcher.mFirebaseAnalytics.events);
        assertEquals("5", launcher.mFirebaseAnalytics.params.get(0).getString("Gold"));
    }

    @Test
    public void rateAndWriteUsStartTheirIntents() {
        start();
        MainClass.helper.rateGame();
        Intent rate = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a view intent on the game's store link resource.
        assertEquals(launcher.getString(R.string.linkGame), rate.getDataString());
        MainClass.helper.writeUs();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Writing to us wraps an email intent, addressed to the email resource, in a chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{launcher.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Mafia (v.2.23)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
