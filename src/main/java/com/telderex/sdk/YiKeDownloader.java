/*
 * Downloader contract: init with a context, URL, Event listener and saved Bundle, then start,
 * pause and release it, reading its file path, completion and speed. Event reports start, percent
 * progress, success path, failure code and pauses, with an optional no-op speed hook.
 */
package com.telderex.sdk;

import android.content.Context;
import android.os.Bundle;

public interface YiKeDownloader {

    String getFilePath();

    void start();

    void pause();

    void release();

    boolean isFinished();

    long getRealSpeedKbps();

    void init(Context ctx, String url, Event event, Bundle savedInstance);

    interface Event {

        void onStart();

        void onProgress(int percent);

        void onSuccess(String path);

        void onFailed(int code, String error);

        default void onRealSpeed(int realSpeedKbps) {

        }

        void onPaused();

    }

}
