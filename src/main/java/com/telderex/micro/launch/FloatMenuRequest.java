/*
 * Callbacks the menu raises to its host for restart, suspend, network, download, video level and
 * install requests.
 */
package com.telderex.micro.launch;

public interface FloatMenuRequest {
    void onRequestRestartGame();

    void onSuspendCanceled();

    void onSuspendTimeoutSet(int startTime);

    void onNetStateChanged(boolean available);

    void onDownloadPause();

    void onDownloadResume();

    void onVideoLevel(int level);

    void onRequestLocalApk();

    void onRequestInstall();
}
