/*
 * Mutable state of one live session, created by the engine and shared with the capture, tasks and
 * processors, which read and update its fields directly.
 */
package com.netease.cc.newlive.ccliveengine;

import android.content.Context;
import android.opengl.EGLContext;

import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.utils.LiveStats;

public class LiveItem {
    public Context context;
    public EngineConfig engineConfig;
    public LiveConfig liveConfig;
    public boolean ready;

    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public LiveStats stats;
    public LiveCounter counter;

    /**
     * A new session starts in STOP_LIVE.
     */
    public LiveState state = LiveState.STOP_LIVE;
    public boolean started = false;

    public EGLContext eglContext = null;

    /**
     * Copied from the static default when the object is built, so it is 5 unless defaultPriority
     * was changed before; later changes do not affect existing items.
     */
    public int retryLimit = LiveItem.defaultPriority;

    public static int defaultPriority = 5;

    public LiveItem() {
        stats = new LiveStats();
        counter = new LiveCounter();
        // A default config exists from the start, so startLive can copy into it before any config
        // has been supplied.
        liveConfig = new LiveConfig.Builder().build();
        ready = false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSizeAndOffset(int width, int height, int offsetX, int offsetY) {
        setSize(width, height);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public String toString() {
        // Prints "null" for engineConfig until the engine has been initialised.
        return String.valueOf(engineConfig) + " " + String.valueOf(liveConfig);
    }

    public enum LiveState {
        START_LIVE, STREAMING, STOP_STREAM, STOP_LIVE, RELEASE
    }

}
