package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The screen asks its caller to load again (result code 1003); no extras.
 */
public class ReloadIntent extends ActivityResultHandler {
    public ReloadIntent() {
        super(1003);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
