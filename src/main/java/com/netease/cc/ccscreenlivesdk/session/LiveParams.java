/*
 * Holds one session's inputs: a LiveConfig, the application Context and the screen width, height
 * and dpi. The constructor builds a default config, so config stays non-null until
 * LiveEngine.release clears it.
 */
package com.netease.cc.ccscreenlivesdk.session;

import android.content.Context;

import com.netease.cc.ccscreenlivesdk.LiveConfig;

public class LiveParams {
    /**
     * live config
     */
    public LiveConfig config = null;

    /**
     * 应用上下文
     */
    public Context	  context = null;

    /**
     * 屏幕宽度
     */
    public int screenWidth = 0;

    /**
     * 屏幕高度
     */
    public int screenHeight = 0;

    /**
     * 屏幕Dpi
     */
    public int screenDpi = 0;

    public LiveParams() {
        config = (new LiveConfig.Builder()).build();
    }

    @Override
    public String toString() {
        return  "screenW(" + screenWidth + ")" +
                " screenH(" + screenHeight + ")"+
                " screenDpi(" + screenDpi + ")  " + config.toString();
    }
}
