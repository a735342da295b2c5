/*
 * Lazily created process-wide holder of one integer state, starting at INIT (0); PingRunnable sets
 * it to 4 when a ping run finishes.
 */
package com.draletro.impl.ping;

public final class DownloadStatus {

    public int state = INIT;
    public static final int INIT = 0;
    public static volatile DownloadStatus instance;

    public static DownloadStatus getInstance() {
        if (instance == null) {
            synchronized (DownloadStatus.class) {
                if (instance == null) {
                    instance = new DownloadStatus();
                }
            }
        }
        return instance;
    }
}
