// Stand-in for Play Core's AppUpdateInfo (see AppUpdateManager): every update type is allowed.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return true;
    }
}
