package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Result code 1011, read back from a finished screen's intent; no extras.
 */
public class Code1011Result extends ActivityResultHandler {
    public Code1011Result(Intent intent) {
        super(1011);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
