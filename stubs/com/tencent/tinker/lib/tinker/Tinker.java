// Stand-in for the Tencent Tinker hot-patch library: no patch is ever loaded in this host.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {

    private static Tinker sInstance;

    boolean tinkerLoaded;

    public static synchronized Tinker with(Context context) {
        if (sInstance == null) {
            sInstance = new Tinker();
        }
        return sInstance;
    }

    /**
     * Whether the app started with a patch applied; patches take effect only on a restart.
     */
    public boolean isTinkerLoaded() {
        return tinkerLoaded;
    }
}
