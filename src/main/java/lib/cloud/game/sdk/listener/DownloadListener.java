/*
 * DownloadManager calls these from its download thread, onStart once the server has answered.
 */
package lib.cloud.game.sdk.listener;

/**
 * Events of the full-game download.
 */
public interface DownloadListener {

    void onStart(long totalLength);

    void onProgress(long speed, int progress, long downloadSize);

    void onFinish();

    void onError();

    void onVerifyFailed();
}
