/*
 * Holds the plugin Resources that DexLoader.createResources writes and that DexContext's init
 * thread reads.
 */
package com.draletro.impl.dex;

import android.content.res.Resources;

public final class ResourceHook {
    public static Resources resources;

}
