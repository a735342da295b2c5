/*
 * Lazily created singleton that holds at most one game-status listener. dispatchGameStatus
 * forwards a status code and extras to that listener. Setting a new listener replaces the old one,
 * and setting null stops delivery.
 */
package com.telderex.micro.core;

import android.os.Bundle;

public class MicroEventDispatcher {

    private static MicroEventDispatcher sInstance;

    private OnGameStatusListener mOnGameStatusListener;

    private MicroEventDispatcher() {

    }

    /**
     * Creates the instance inside a lock on the class, checking for null both before and after
     * taking the lock.
     */
    public static MicroEventDispatcher instance() {
        if (sInstance == null) {
            synchronized (MicroEventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new MicroEventDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void setOnGameStatusListener(OnGameStatusListener l) {
        mOnGameStatusListener = l;
    }

    public void dispatchGameStatus(int state, Bundle extras) {
        // With no listener set, the event is dropped silently.
        if (mOnGameStatusListener != null) {
            mOnGameStatusListener.onStatus(state, extras);
        }
    }

}
