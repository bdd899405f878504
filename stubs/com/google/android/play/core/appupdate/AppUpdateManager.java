// Stand-in for Play Core's in-app update manager, which no registry here serves. It reports no
// update unless a test sets one (updateAvailable, before the manager is created); starting the
// flow downloads nothing by itself: a test reports the install states, which reach the
// registered listeners as the store's would.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    /** Set only by a test: whether the store offers an update. */
    public static boolean updateAvailable;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private final boolean available = updateAvailable;
    public boolean flowStarted, completeRequested;

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options, int requestCode) throws IntentSender.SendIntentException {
        flowStarted = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        return flowStarted;
    }

    /**
     * Only records the request; the library restarts the app to install.
     */
    public Task<Void> completeUpdate() {
        completeRequested = true;
        return new Task<>(null);
    }

    /** Called only by a test: reports an install state to the registered listeners. */
    public void reportState(InstallState state) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }
}
