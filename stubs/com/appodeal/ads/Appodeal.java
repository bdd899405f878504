// Stand-in for the Appodeal ad SDK, which no registry here serves. It shows no real ads:
// initialising caches one ad of each type asked for (or none, when a test says the network has
// no fill), and showing a cached ad fires the shown/finished/closed callbacks at once, so the
// game's reward code runs; the next ad is cached again right after.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 2;

    /** Set only by a test: no ad can be loaded. */
    public static boolean noFill;
    /** Read by tests: the ads shown so far. */
    public static int interstitialsShown, rewardedVideosShown;

    private static int initialized, loaded;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public interface InitializationCallback {
        void onInitializationFinished(String error);
    }

    public static void setTesting(boolean testing) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void setChildDirectedTreatment(boolean childDirected) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void initialize(Context context, String appKey, int adTypes, InitializationCallback callback) {
        initialized |= adTypes;
        loaded = noFill ? 0 : adTypes;
        callback.onInitializationFinished(null);
    }

    public static boolean isInitialized(int adType) {
        return (initialized & adType) == adType;
    }

    /**
     * Fixed true here; the SDK reports what setAutoCache set.
     */
    public static boolean isAutoCacheEnabled(int adType) {
        return true;
    }

    public static boolean isLoaded(int adType) {
        return (loaded & adType) == adType;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * The callbacks run before show returns; the SDK fires them later, as the ad plays and closes.
     */
    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) return false;
        loaded &= ~adType;
        if (adType == INTERSTITIAL) interstitialsShown++;
        if (adType == REWARDED_VIDEO) rewardedVideosShown++;
        if (adType == INTERSTITIAL && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
        loaded |= adType;
        return true;
    }
}
