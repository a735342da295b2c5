package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.DownloadListener;

/**
 * A page's download: the file's address is handed out (to be opened outside), and the blank page
 * the download left behind is left again.
 */
public class FileDownloader implements DownloadListener {

    public interface DownloadCallback {
        void onUrlRequested(String url);

        void onBackRequested();
    }

    private final Activity activity;
    private final DownloadCallback callback;

    public FileDownloader(Activity activity, DownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }
        callback.onUrlRequested(url);
        callback.onBackRequested();
    }
}
