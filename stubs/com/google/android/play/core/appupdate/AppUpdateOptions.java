// Stand-in for Play Core's AppUpdateOptions (see AppUpdateManager).
package com.google.android.play.core.appupdate;

public class AppUpdateOptions {
    public static final class Builder {
        public AppUpdateOptions build() {
            return new AppUpdateOptions();
        }
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder();
    }
}
