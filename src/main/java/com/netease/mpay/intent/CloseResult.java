/*
 * Result with code 1005 and no extras; fromRequestCode builds it for request code 1005.
 */
package com.netease.mpay.intent;

import android.os.Bundle;

public class CloseResult extends ActivityResultHandler {
    public CloseResult() {
        super(1005);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
