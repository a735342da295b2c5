package com.netease.cc.ccscreenlivesdk.session;

/**
 * Lets capture and stream parts read settings and report events back to the engine.
 */
public interface LiveEventSink {
    int getSetting(String key);

    /**
     * 播发事件
     * @param event
     * @param arg1
     * @param arg2
     * @param object
     */
    void dispatchEvent(int event, int arg1, int arg2, Object object);

    /**
     * The same as the four-argument form, with arg1 and arg2 set to 0.
     */
    void dispatchEvent(int event, Object object);
}
