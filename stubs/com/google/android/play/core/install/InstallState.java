// Stand-in for Play Core's InstallState (see AppUpdateManager): a status and download progress.
package com.google.android.play.core.install;

/**
 * Lacks the library's install error code and package name.
 */
public class InstallState {
    private final int installStatus;
    private final long bytesDownloaded, totalBytesToDownload;

    public InstallState(int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int installStatus() {
        return installStatus;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
