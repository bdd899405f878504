/*
 * Connects the Appodeal SDK to the game's AdHelper.AdAdapter contract for interstitial and
 * rewarded video ads. init sets the testing and child-directed flags, starts the SDK for both
 * formats and registers one callback set per format. Those callbacks report to AdManager, show a
 * freshly loaded ad at once when the manager has an active request, and on a failed show hand the
 * request back to the manager. showInter and showReward check that an ad is loaded, ask the SDK to
 * show it, and notify the manager only after the show has started. mInterState and mRewardState
 * are written by callbacks and show calls and are read only in log lines.
 */
package cards.reigns.mafia.AdAdapters;

import cards.reigns.mafia.AdManager;
import cards.reigns.mafia.AndroidLauncher;
import cards.reigns.mafia.Interface.AdHelper;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.utils.Log;

import java.util.List;

public class Appo implements AdHelper.AdAdapter {
    private final AndroidLauncher launcher;
    private final AdManager adManager;
    private final String appId;
    /**
     * Last known state per format: LOAD_FAILED or SHOW_FAILED from the callbacks, or SHOWING after
     * a show call that succeeded.
     */
    private AdHelper.AdAdapterState
            mInterState = AdHelper.AdAdapterState.NULL,
            mRewardState = AdHelper.AdAdapterState.NULL;

    public Appo(final AndroidLauncher launcher, final AdManager adManager, final String appId) {
        this.launcher = launcher;
        this.adManager = adManager;
        this.appId = appId;
    }


    @Override
    public void destory() {
    }

    @Override
    public void init(int age, boolean test) {
        // The age is compared against 18: any value below 18 turns on child-directed treatment.
        // The log prints that comparison, not the raw number.
        log("start init: childDirected:" + (age < 18) + " debug:" + test);

        // Testing mode and verbose logging are switched on before initialize, so they are already
        // in place when the SDK starts.
        if (test) {
            Appodeal.setTesting(true);
            Appodeal.setLogLevel(Log.LogLevel.verbose);
        }
        if (age < 18) Appodeal.setChildDirectedTreatment(true);

        // Both formats are requested in one call by OR-ing their flags; the completion lambda only
        // logs, with no other action on failure.
        Appodeal.initialize(launcher, appId, Appodeal.REWARDED_VIDEO | Appodeal.INTERSTITIAL, (error) -> {
            if (error != null)
                log("init faild:" + error);
            else {
                log("init complete");
                log("init Inter=" + Appodeal.isInitialized(Appodeal.INTERSTITIAL));
                log("cache Inter=" + Appodeal.isAutoCacheEnabled(Appodeal.INTERSTITIAL));
                log("init Reward=" + Appodeal.isInitialized(Appodeal.REWARDED_VIDEO));
                log("cache Reward=" + Appodeal.isAutoCacheEnabled(Appodeal.REWARDED_VIDEO));
            }
        });

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialClicked() {
                log("inter onAdClicked()");

            }

            @Override
            public void onInterstitialClosed() {
                log("inter onAdDismissed()");
            }

            @Override
            public void onInterstitialExpired() {
            }

            @Override
            public void onInterstitialFailedToLoad() {
                log("inter: onAdFailedToLoad():");
                mInterState = AdHelper.AdAdapterState.LOAD_FAILED;
            }

            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                log("inter: onAdLoaded() activeInterAd=" + adManager.getActiveInterAd());
                // When the manager's active interstitial value is anything but -1, the ad that
                // just loaded is shown at once; with -1 it stays loaded until showInter is called.
                if (adManager.getActiveInterAd() != -1)
                    showInter();
            }

            @Override
            public void onInterstitialShowFailed() {
                log("inter onAdFailedToShow:");
                // The failure is recorded, then showActiveInterAd hands the pending request back
                // to the manager.
                mInterState = AdHelper.AdAdapterState.SHOW_FAILED;
                adManager.showActiveInterAd();
            }

            @Override
            public void onInterstitialShown() {
                log("inter onAdShown()");
            }
        });

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoClicked() {
                log("reward onAdClicked()");
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                log("reward onAdDismissed()");
            }

            @Override
            public void onRewardedVideoExpired() {
            }

            @Override
            public void onRewardedVideoFailedToLoad() {

                log("reward: onAdFailedToLoad():");

            }

            @Override
            public void onRewardedVideoFinished(double amount, String currency) {
                log("reward onRewarded()");
                // The reward is granted only from this callback; onRewardedVideoClosed only logs,
                // whatever its finished flag is.
                adManager.onGetReward();

            }

            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                log("reward: onAdLoaded() activeRewardAd=" + adManager.getActiveRewardAd());
                // Same rule as for interstitials: any active reward value other than -1 shows the
                // loaded video immediately.
                if (adManager.getActiveRewardAd() != -1)
                    showReward();
            }

            @Override
            public void onRewardedVideoShowFailed() {
                log("reward onAdFailedToShow:");
                mRewardState = AdHelper.AdAdapterState.SHOW_FAILED;
                adManager.showActiveRewardAd();

            }

            @Override
            public void onRewardedVideoShown() {
                log("reward onAdShown()");
            }
        });
    }

    @Override
    public void log(String text) {
        adManager.log(Appo.this, text);
    }

    @Override
    public void setVolume(float volume) {
        // Volume 0 passes true, and any other value, such as 0.5, passes false.
        Appodeal.muteVideosIfCallsMuted(volume == 0);
    }

    @Override
    public boolean showAppOpen() {
        // No app-open format is served through this adapter, so the result always reports that
        // nothing was shown.
        return false;
    }

    @Override
    public boolean showInter() {
        log("showInter() state=" + mInterState);

        // An ad that is not loaded returns false at once and leaves mInterState unchanged.
        if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL))
            return false;

        final boolean result = Appodeal.show(launcher, Appodeal.INTERSTITIAL);
        log("showInter start:" + result);
        // A show that Appodeal refuses returns false, as when nothing is cached, so the manager
        // is told about the show only once it started.
        if (!result) return false;
        adManager.onShownInter();
        mInterState = AdHelper.AdAdapterState.SHOWING;
        return true;

    }

    @Override
    public boolean showReward() {
        log("showReward() state=" + mRewardState);

        if (!Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) return false;

        // As with interstitials, a show that Appodeal refuses returns false.
        final boolean result = Appodeal.show(launcher, Appodeal.REWARDED_VIDEO);
        // A refused show leaves mRewardState untouched; on success the state is set before the log
        // line and the manager call.
        if (!result) return false;
        mRewardState = AdHelper.AdAdapterState.SHOWING;
        log("showReward start:" + result);
        adManager.onShownReward();
        return true;

    }



}
