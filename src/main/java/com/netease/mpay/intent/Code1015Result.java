/*
 * Marks a screen's result with code 1015 and adds no extras to its bundle.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * Result code 1015; no extras.
 */
public class Code1015Result extends ActivityResultHandler {
    public Code1015Result() {
        super(1015);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
