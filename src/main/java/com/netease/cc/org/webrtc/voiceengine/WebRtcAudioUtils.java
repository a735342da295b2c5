package com.netease.cc.org.webrtc.voiceengine;

import android.os.Build;

/**
 * Device and thread facts the audio manager decides on.
 */
public class WebRtcAudioUtils {

    /** Models whose OpenSL ES output is known to misbehave; they use the Java audio path. */
    private static final String[] BLACKLISTED_OPEN_SL_ES_MODELS = {"Nexus 10", "Nexus 9"};

    public static boolean runningOnJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean runningOnEmulator() {
        return Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.BRAND.startsWith("generic_");
    }

    public static boolean deviceIsBlacklistedForOpenSLESUsage() {
        for (String model : BLACKLISTED_OPEN_SL_ES_MODELS) {
            if (model.equals(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
