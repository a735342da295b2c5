package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.beans.RecordResult;

/**
 * The recording of the play the instance was asked for: started with its parameters, paused in
 * the background, stopped with the play.
 */
public class RecordHelper {

    private static final RecordHelper sInstance = new RecordHelper();
    private RecordResult mRecord;
    private boolean isPaused;

    public static RecordHelper getsInstance() {
        return sInstance;
    }

    public synchronized void start(RecordResult result) {
        mRecord = result;
        isPaused = false;
    }

    public synchronized void pause() {
        isPaused = mRecord != null;
    }

    public synchronized void resume(Context context) {
        isPaused = false;
    }

    public synchronized void stop() {
        mRecord = null;
        isPaused = false;
    }

    public synchronized boolean isRecording() {
        return mRecord != null && !isPaused;
    }
}
