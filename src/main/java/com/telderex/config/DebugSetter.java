/*
 * Maps a debug command code to a YiKeConfig switch, reading the flag from the bundle (false if the
 * key is absent); unknown codes do nothing.
 */
package com.telderex.config;

import android.os.Bundle;

public class DebugSetter {
    public static void debug_set(String code, Bundle bundle){
        if("lpSDK_debug".equals(code)){
            YiKeConfig.setLpDebugMode(bundle.getBoolean("lp_debug"));
        }
        else if("yike_sdk_gray".equals(code)){
            YiKeConfig.setSDKConfigGray(bundle.getBoolean("config_gray"));
        }

    }
}
