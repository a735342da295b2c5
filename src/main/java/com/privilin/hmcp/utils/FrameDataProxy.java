/*
 * Gives the renderer one fixed callback that forwards each frame to whichever app callback is set
 * at that moment.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * Hands the renderer's frames to the app's frame callback, when one is set.
 */
public class FrameDataProxy {

    private volatile HmFrameCallback mHmFrameCallback;
    private final HmFrameCallback mFrameCallbackImp = (data, width, height) -> {
        // The field is read once into a local, so a reset between the check and the call cannot
        // cause a call on null.
        HmFrameCallback callback = mHmFrameCallback;
        if (callback != null) {
            callback.onFrame(data, width, height);
        }
    };

    public void setHmFrameCallback(HmFrameCallback callback) {
        mHmFrameCallback = callback;
    }

    public HmFrameCallback getFrameCallbackImp() {
        return mFrameCallbackImp;
    }

    public void reset() {
        mHmFrameCallback = null;
    }
}
