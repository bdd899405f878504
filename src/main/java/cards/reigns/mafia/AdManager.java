/*
 * Routes the game's ad requests to a list of ad adapters. Adapters are tried in the order they
 * were added, stopping at the first whose show call returns true. Reward and interstitial requests
 * record a pending index and start a countdown. The adapters' shown callbacks or the countdown's
 * end clear that index, and reward outcomes go back to the game through the listener. App-open and
 * interstitial requests are skipped while too little time has passed since timeLastAd, and age and
 * sound volume are kept in the launcher's private preferences.
 */
package cards.reigns.mafia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import cards.reigns.mafia.Interface.AdHelper;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AdManager implements AdHelper {
    private final AndroidLauncher launcher;
    private AdListener listener;

    /**
     * timerReward limits how long the game waits for a reward ad and ticks once per second; the 4
     * s timerInter has no ticks and only clears the pending interstitial.
     */
    private final CountDownTimer timerReward;
    private final CountDownTimer timerInter;
    public int age;

    private final List<AdHelper.AdAdapter> adAdapters = new ArrayList<>();

    /**
     * -1 means no reward ad is pending; rewardIndex keeps the last requested index even after
     * activeRewardAd is reset, so onGetReward can still report it.
     */
    private int activeRewardAd = -1;
    private int rewardIndex;
    private int activeInterAd = -1;

    /**
     * Epoch milliseconds from TimeUtils.millis(); it starts at 0, so before any ad is shown the
     * elapsed time is the whole clock value and the interval check passes.
     */
    private long timeLastAd; //Время последней показанной рекламы

    public AdManager(AndroidLauncher launcher, int age) {
        this.launcher = launcher;
        this.age = age;

        timerReward = new CountDownTimer(8 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(listener != null) {
                    // Rounds the remaining time up to whole seconds: 7400 ms gives 8, so the label
                    // shows at least 1 while time remains.
                    listener.setTimeLabel((int) Math.ceil(millisUntilFinished / (double) 1000));
                }
            }

            @Override
            public void onFinish() {
                log("-----------Timer Reward Finish");
                if(listener != null) {
                    // The game hears the "NotAd" failure before the cancel callback, and the
                    // pending index is reset so a later showActiveRewardAd does nothing.
                    listener.onFailedRewardAd("NotAd");
                } //Говорим игре, что видео не загрузилось
                cancelShowReward();
            }
        };

        timerInter = new CountDownTimer(4 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                log("-----------Timer Inter Finish");
                cancelShowInter();
            }
        };
    }

    private void log(String text) {
        if(AndroidLauncher.log) Log.d("GDX_AD", text);
    }

    public void addAdAdapter(AdHelper.AdAdapter adapter) {
        adAdapters.add(adapter);
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;

        // Persisted so init() picks this age up on the next launch instead of the constructor
        // value.
        SharedPreferences.Editor editor = launcher.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("Age", age);
        editor.apply();
        init(age);
    }

    @Override
    public void setLastTimeAd(long time) {
        this.timeLastAd = time;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Call after the adapters are added; the stored age overrides the constructor's, adapters are
     * initialized only for a non-negative age, and the saved volume (default 0.5) is applied
     * either way.
     */
    public void init() {
        SharedPreferences pref = launcher.getPreferences(Context.MODE_PRIVATE);
        age = pref.getInt("Age", age);
        if(age >= 0) {
            init(age);
        }

        float volume = pref.getFloat("volumeSound", 0.5f);
        for (AdAdapter adapter : adAdapters) {
            adapter.setVolume(volume);
        }
    }

    private void init(int age) {
        log("init: age="+age);

        // Adapter initialization is posted to the UI thread, so it runs after this method returns
        // when called from another thread.
        launcher.runOnUiThread(() -> {
            for (AdAdapter adapter : adAdapters) {
                adapter.init(age, AndroidLauncher.debug);
            }
        });
    }

    public void destroy() {
        log("destroy()");
        for (AdAdapter adapter : adAdapters) {
            adapter.destory();
        }
    }

    @Override
    public void showAppOpenAd(int index, long time) {
        launcher.runOnUiThread(() -> {
            log("showAppOpenAd("+index+","+time+") lastTime="+((TimeUtils.millis() - timeLastAd) / 1000)+" time="+time);

            // With time=30 and the last ad 12 s ago, 12000 < 30000, so nothing is shown; time=0
            // turns the check off.
            if(TimeUtils.millis() - timeLastAd < time * 1000 && time != 0) {
                log("AppOpenAd stop");
                return;
            }
            log("AppOpenAd show");

            for(AdAdapter adapter : adAdapters) {
                if(adapter.showAppOpen()) {
                    break;
                }
            }
        });
    }

    public void onShownAppOpen() {
        log("onShownAppOpen()");
        setLastTimeAd(TimeUtils.millis());
    }

    @Override
    public void showRewardAd(int index) {
        launcher.runOnUiThread(() -> {
            log("showRewardAd("+index+")");
            activeRewardAd = index;
            rewardIndex = index;

            // Cancelling before start restarts the full 8 s window for a repeated request.
            if(timerReward != null) {
                timerReward.cancel();
                timerReward.start();
            }

            if(listener != null) {
                listener.onStartLoadRewardAd();
            }

            for (AdAdapter adapter : adAdapters) {
                if(adapter.showReward()) {
                    break;
                }
            }
        });
    }

    /**
     * Uses rewardIndex rather than activeRewardAd, because the latter may already be -1 after the
     * shown callback or the timeout.
     */
    public void onGetReward() {
        listener.onGetReward(rewardIndex, "", 0);
    }

    public int getActiveRewardAd() {
        return activeRewardAd;
    }

    /**
     * Retries the adapters only while a reward request is still pending; after cancelShowReward or
     * the timeout it does nothing.
     */
    public void showActiveRewardAd() {
        launcher.runOnUiThread(() -> {
            if(activeRewardAd == -1) return;

            log("showActiveRewardAd: index="+activeRewardAd);
            for (AdAdapter adapter : adAdapters) {
                if(adapter.showReward()) {
                    break;
                }
            }
        });
    }

    @Override
    public void cancelShowReward() {
        activeRewardAd = -1;
        if(timerReward != null) timerReward.cancel();
        if(listener != null) listener.onCancelShowReward();
        log("cancelShowReward. Stop Time Reward");
    }

    public void onShownReward() {
        log("onShownReward()");
        // The game is told the ad was shown before cancelShowReward also sends onCancelShowReward
        // and stops the timer.
        listener.onShowRewardAd();
        cancelShowReward();
    }

    @Override
    public void showInterAd(int index, long time) {
        launcher.runOnUiThread(() -> {
            log("showInterAd("+index+","+time+") TimePassed="+((TimeUtils.millis() - timeLastAd) / 1000)+" TimeToShow="+time);

            // Same interval rule as app-open ads; a skipped request also clears any pending
            // interstitial index.
            if(TimeUtils.millis() - timeLastAd < time * 1000 && time != 0) {
                activeInterAd = -1;
                log("InterAd stop");
                return;
            }
            log("InterAd show");

            activeInterAd = index;
            if(timerInter != null) {
                timerInter.cancel();
                timerInter.start();
            }

            for (AdAdapter adapter : adAdapters) {
                if(adapter.showInter()) {
                    break;
                }
            }
        });
    }

    public int getActiveInterAd() {
        return activeInterAd;
    }

    public void showActiveInterAd() {
        launcher.runOnUiThread(() -> {
            // Only a pending interstitial is retried; cancelShowInter, a shown ad or the 4 s
            // timeout make this a no-op.
            if(activeInterAd == -1) return;

            log("showActiveInterAd: activeIndex="+activeInterAd);
            for (AdAdapter adapter : adAdapters) {
                if(adapter.showInter()) {
                    break;
                }
            }
        });
    }

    public void cancelShowInter() {
        activeInterAd = -1;
        if(timerInter != null) timerInter.cancel();
        log("cancelShowInter. Stop Time Inter");
    }

    public void onShownInter() {
        log("onShownInter()");
        // Only app-open and interstitial displays restart the interval; onShownReward leaves
        // timeLastAd unchanged.
        setLastTimeAd(TimeUtils.millis());
        cancelShowInter();
    }

    @Override
    public void setVolume(float volume) {
        // A request for 1.0 is stored and passed to the adapters as 0.75; values up to 0.75 pass
        // unchanged.
        if(volume > 0.75f) volume = 0.75f;

        SharedPreferences.Editor editor = launcher.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putFloat("volumeSound", volume);
        editor.apply();
        for (AdAdapter adapter : adAdapters) {
            adapter.setVolume(volume);
        }
    }

    public void log(AdAdapter adapter, String text) {
        // Prefixes the adapter's simple class name so log lines from several adapters can be told
        // apart.
        text = "["+adapter.getClass().getSimpleName()+"] "+text;
        log(text);
    }
}
