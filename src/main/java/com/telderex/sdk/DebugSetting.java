/*
 * Static pass-throughs: one toggles LogUtil output, the other hands a control name and Bundle to
 * DebugSetter.
 */
package com.telderex.sdk;

import android.os.Bundle;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.config.DebugSetter;

public class DebugSetting {

    public static void logEnable(boolean current) {
        LogUtil.enable(current);
    }

    public static void debug_set(String control, Bundle args) {
        DebugSetter.debug_set(control, args);
    }

}
