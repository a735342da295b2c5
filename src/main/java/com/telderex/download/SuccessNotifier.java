/*
 * A Runnable that calls onSuccess with the stored byte count on each listener of the given task,
 * in iteration order.
 */
package com.telderex.download;

/**
 * 通知所有监听者下载成功
 */
public class SuccessNotifier implements Runnable {

    public final DownloaderImpl task;
    public final long downloadedSize;

    public SuccessNotifier(DownloaderImpl task, long downloadedSize) {
        this.task = task;
        this.downloadedSize = downloadedSize;
    }

    @Override
    public void run() {
        for (Downloader.Listener listener : task.listeners) {
            listener.onSuccess(downloadedSize);
        }
    }
}
