/*
 * Connects the game to Android services: a single background worker, the Play in-app flexible
 * update flow, store rating, analytics events, links and an email composer. The constructor parks
 * the worker on lock until setLaunchGameComplete sets launchGameComplete. Because of that, popups
 * queued by showPopUp, the update prompts included, reach the listener only after launch. Download
 * progress goes to the listener as a percentage, then -1 and an install popup, and installUpdate
 * completes the update. destroy stops the worker and unregisters the install listener.
 */
package cards.reigns.mafia;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cards.reigns.mafia.Interface.Helper;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidHelper implements Helper {
    private final AndroidLauncher launcher;
    public HelperListener listener;

    /**
     * One worker thread means queued requests run one at a time, in submission order, behind the
     * launch gate; daemon threads do not keep the process alive.
     */
    private final ExecutorService service;
    /**
     * lock guards launchGameComplete and is the monitor the gate task waits on.
     */
    private final Object lock = new Object();
    private boolean launchGameComplete;
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Request code that identifies the update flow's activity result.
     */
    public static final int UPDATE_REQUEST = 515;

    public AndroidHelper(AndroidLauncher launcher) {
        this.launcher = launcher;

        //Запускаем Service в отдельном потоке
        service = Executors.newFixedThreadPool(1,
                new ThreadFactoryBuilder()
                        .setDaemon(true)
                        .setNameFormat("HelperService")
                        .build());

        // The single worker thread is kept blocked here until setLaunchGameComplete has been
        // called, before or after it gets here, so every request queued through executeRequest,
        // popups included, waits until the game reports that launch is complete.
        service.submit(() -> {
            synchronized (lock) {
                try {
                    while (!launchGameComplete) lock.wait();
                } catch (InterruptedException e) {
                    // If shutdownNow in destroy interrupts the wait, the gate task ends here and
                    // the worker stops with the pool.
                    System.out.println("interrupted");
                }
            }
        });

        //Создаём менеджер обновлений
        appUpdateManager = AppUpdateManagerFactory.create(launcher);
        installStateUpdatedListener = state -> {

            if(state.installStatus() == InstallStatus.DOWNLOADING){
                long bytesDownloaded = state.bytesDownloaded();
                long totalBytesToDownload = state.totalBytesToDownload();
                if(listener != null) {
                    // A zero total is reported as 0 to avoid dividing by zero; otherwise 3,000,000
                    // of 12,000,000 bytes gives 25, and multiplying before dividing keeps whole
                    // percents in long arithmetic.
                    if(totalBytesToDownload == 0) {
                        listener.setProgressBar(0);
                    } else {
                        listener.setProgressBar((int) (bytesDownloaded * 100 / totalBytesToDownload));
                    }
                }
            }

            if(state.installStatus() == InstallStatus.DOWNLOADED){
                // -1 is sent once the download finishes, then the install prompt is queued behind
                // the launch gate.
                if(listener != null) listener.setProgressBar(-1);
                showPopUp("DownloadUpdateComplete", "Install");
            }
        };

        // Runs once per construction; an available update queues the "UpdateAvailable" popup,
        // while the flexible-allowed flag is only logged.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            log("appUpdateInfo: "+appUpdateInfo.updateAvailability()+" "+appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                showPopUp("UpdateAvailable", "Update");
            }
        });
    }

    private void log(String text) {
        if (AndroidLauncher.debug) Log.d("GDX_HELPER", text);
    }

    public static void openAppRating(Context context) {
        String packageName = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        List<ResolveInfo> otherApps;
        // From API 33 the query takes ResolveInfoFlags; the older path passes 0 for no flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager.ResolveInfoFlags flags = PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
            otherApps = context.getPackageManager().queryIntentActivities(rateIntent, flags);
        } else {
            otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        }

        boolean googlePlayInstalled = false;
        for (ResolveInfo otherApp : otherApps) {
            // Only the store app's activity is targeted, and the first match wins.
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending") ) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                // this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                googlePlayInstalled = true;
                break;
            }
        }

        if(!googlePlayInstalled) { //GooglePlay is not installed
            // Falls back to the game's web link when no store activity handles the market URI.
            Gdx.net.openURI(context.getResources().getString(R.string.linkGame));
        }
    }

    public void destroy() {
        log("destroy()");
        // Interrupts the gate wait, and after this executeRequest drops new work.
        service.shutdownNow();
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    public void downloadUpdate() {
        // The listener is registered before the flow starts, so no download progress is missed;
        // installUpdate, or destroy, unregisters it.
        appUpdateManager.registerListener(installStateUpdatedListener);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // The flexible flow starts only if an update is still available; otherwise the
            // listener registered above stays attached until installUpdate or destroy.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                log("Start Update flow for result");
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, launcher, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), UPDATE_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                    log("Failed start download update: "+e.getMessage());
                }
            }

        });
    }

    /** Выполняет запрос в другом потоке, чтобы не останавливать игру.
     *
     * @param runnable Запрос, выполняемый в другом потоке.
     * */
    public void executeRequest(Runnable runnable) {
        // Submitting to a shut-down executor throws RejectedExecutionException, so requests after
        // destroy are ignored instead.
        if(!service.isShutdown()) service.submit(runnable);
    }

    @Override
    public String getGameName() {
        return launcher.getResources().getString(R.string.app_name);
    }

    @Override
    public String getVersion() {
        return "2.23";
    }

    @Override
    public void installUpdate() {
        // Asks Play Core to install the downloaded update, then stops progress reports.
        appUpdateManager.completeUpdate();
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    public void logEvent(String analyticsName, Array<L.EventLog> textList) {
        Bundle params = new Bundle();
        // Each EventLog becomes a string parameter; a repeated parameter name overwrites the
        // earlier value in the Bundle.
        for (int i = 0; i < textList.size; i++) {
            params.putString(textList.get(i).parameter, textList.get(i).stringValue);
        }
        log(analyticsName+" "+params);
        launcher.mFirebaseAnalytics.logEvent(analyticsName, params);
    }

    @Override
    public void moreGames() {
        Gdx.net.openURI(launcher.getResources().getString(R.string.linkDeveloper));
    }

    @Override
    public void rateGame() {
        try {
            openAppRating(launcher);
        } catch (Exception e) {
            Gdx.net.openURI(launcher.getResources().getString(R.string.linkGame));
        }
    }

    @Override
    public void setLaunchGameComplete() {
        synchronized(lock) {
            // Releases the worker thread held since construction, or lets it pass if it has not
            // waited yet; calls after the first have no waiting thread to wake.
            launchGameComplete = true;
            // notify is enough because the pool has one thread and only the constructor's gate
            // task waits on lock.
            lock.notify();
        }
    }

    @Override
    public void setListener(HelperListener listener) {
        this.listener = listener;
    }

    public void showPopUp(String popupName, String command) {
        // Runs on the worker, so the popup reaches the listener only after launch and in
        // submission order.
        executeRequest(() -> {
            log("showPopUp:"+popupName+" command="+command);
            try {
                // listener may still be null here; the exception is logged and that popup is lost.
                listener.showPopUp(popupName, command);
            } catch (NullPointerException e) {
                log(e.getMessage());
            }
        });
    }

    @Override
    public void writeUs() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricted to one mail app package, sending the message/rfc822 type to the address from
        // resources.
        intent.setPackage("com.google.android.gm");
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { launcher.getResources().getString(R.string.email) });
        // The subject carries the same version text that getVersion returns.
        intent.putExtra(Intent.EXTRA_SUBJECT, getGameName() + " (v.2.23)");
        try {
            launcher.startActivity(Intent.createChooser(intent, "Choose app to send email"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(launcher, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
