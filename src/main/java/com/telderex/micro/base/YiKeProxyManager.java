/*
 * Keeps one process-wide YiKeImpl and WrapperListener, created on the first createYiKeInstance
 * call. Each call returns a new YiKeProxy around them, flagged true only when the instance was
 * just created. realYiKeRelease clears both, so the next call creates fresh ones.
 */
package com.telderex.micro.base;

import android.content.Context;

import com.telderex.sdk.api.YiKe;
import com.telderex.sdk.play.YiKeImpl;

public class YiKeProxyManager {

    private static YiKe sYiKe;
    private static WrapperListener sWrapperListener;

    public static YiKe createYiKeInstance(Context context) {
        if (sYiKe == null) {
            sYiKe = new YiKeImpl(context);
            sWrapperListener = new WrapperListener();
            return new YiKeProxy(sYiKe, true, sWrapperListener);
        } else {
            return new YiKeProxy(sYiKe, false, sWrapperListener);
        }
    }

    public static void realYiKeRelease() {
        sYiKe = null;
        sWrapperListener = null;
    }

    public static boolean isRealYiKeRelease() {
        return sYiKe == null;
    }
}
