package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The user cancelled the screen (result code 1007); no extras.
 */
public class CancelResult extends ActivityResultHandler {
    public CancelResult() {
        super(1007);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
