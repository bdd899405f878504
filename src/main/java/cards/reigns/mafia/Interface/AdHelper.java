/*
 * Declares the contract between the game and an ad layer. The game asks for interstitial, app-open
 * and reward ads with a level and sometimes a delay. AdListener reports reward-ad loading,
 * showing, failure, cancellation and rewards back. AdAdapter is the lower-level interface with
 * init, show, volume and destroy calls, and AdAdapterState names the states an adapter can be in.
 */
package cards.reigns.mafia.Interface;

public interface AdHelper {
    enum AdAdapterState {LOADING, READY, SHOWING, NULL, EMPTY, SHOW_FAILED, LOAD_FAILED}
    interface AdListener {
        void setTimeLabel(int second);
        void onStartLoadRewardAd();
        void onShowRewardAd();
        void onFailedRewardAd(String type);
        void onCancelShowReward();
        void onGetReward(int level, String type, int amount);
        void onMessage(String text);
    }
    interface AdAdapter {
        void init(int age, boolean test);
        boolean showInter();
        boolean showReward();
        boolean showAppOpen();
        void setVolume(float volume);
        void log(String txt);
        void destory();
    }

    void showInterAd(int level, long delayShow);
    void showAppOpenAd(int level, long delayShow);
    void showRewardAd(int level);
    void cancelShowReward();
    void setLastTimeAd(long lastTimeAd);
    void setAge(int age);
    int getAge();
    void setVolume(float v);
    void setListener(AdListener listener);
}
