/*
 * Passes a credential code back from a finished screen: the String constructor builds the result
 * to send, putResultExtras writes the code, and the Intent constructor reads it back under the
 * same key.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * A third-party login's credential code (result code 1013).
 */
public class GetCredentialsResult extends ActivityResultHandler {
    public String code;

    public GetCredentialsResult(Intent intent) {
        super(1013);
        this.code = BaseIntentParams.getString(intent, IntentExtraKey.RESULT_GET_CREDENTIALS_CODE);
    }

    public GetCredentialsResult(String code) {
        super(1013);
        this.code = code;
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_GET_CREDENTIALS_CODE, code);
    }
}
