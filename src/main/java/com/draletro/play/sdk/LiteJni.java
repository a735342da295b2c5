package com.draletro.play.sdk;

import android.os.Build;

public final class LiteJni {

    /**
     * The device's preferred ABI, which picks the plugin's lib folder.
     */
    public static String getCpuArch() {
        return Build.SUPPORTED_ABIS[0];
    }
}
