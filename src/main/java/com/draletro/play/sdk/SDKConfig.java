/*
 * Turns debug logging on or off by writing the shared DexPaths.debugEnabled flag.
 */
package com.draletro.play.sdk;

import com.draletro.impl.util.DexPaths;

public class SDKConfig {

    public static void logEnable(boolean enable) {
        DexPaths.debugEnabled = enable;
    }
}
