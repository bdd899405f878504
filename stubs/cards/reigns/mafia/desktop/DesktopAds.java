package cards.reigns.mafia.desktop;

import cards.reigns.mafia.Interface.AdHelper;
import cards.reigns.mafia.Utility.L;

/**
 * Stand-in for the ad network on the desktop start, which has none: a reward ad completes at once
 * and hands its reward to the game's own listener; interstitial and app-open ads show nothing.
 */
public class DesktopAds implements AdHelper {
    private AdListener listener;
    private int age;

    @Override
    public void showInterAd(int level, long delayShow) {
        L.Log("DesktopAds: no interstitial");
    }

    @Override
    public void showAppOpenAd(int level, long delayShow) {
        L.Log("DesktopAds: no app-open ad");
    }

    @Override
    public void showRewardAd(int level) {
        listener.onStartLoadRewardAd();
        listener.onShowRewardAd();
        listener.onGetReward(level, "", 0);
    }

    @Override
    public void cancelShowReward() {
    }

    @Override
    public void setLastTimeAd(long lastTimeAd) {
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setVolume(float v) {
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
