package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Result code 1010, read back from a finished screen's intent; no extras.
 */
public class Code1010Result extends ActivityResultHandler {
    public Code1010Result(Intent intent) {
        super(1010);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
