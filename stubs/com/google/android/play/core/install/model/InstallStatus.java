// Stand-in for Play Core's InstallStatus (see AppUpdateManager).
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOADED = 11;
}
