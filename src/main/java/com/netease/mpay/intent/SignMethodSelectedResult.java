/*
 * Hands the sign method picked on the page back to the caller: one constructor wraps it for
 * sending, and the other rebuilds it from the returned Intent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethods;

/**
 * The sign method the user picked on the sign channel page, under result code 1016.
 */
public class SignMethodSelectedResult extends ActivityResultHandler {
    public final SignMethods.SignMethod signMethod;

    public SignMethodSelectedResult(SignMethods.SignMethod signMethod) {
        super(1016);
        this.signMethod = signMethod;
    }

    public SignMethodSelectedResult(Intent intent) {
        super(1016);
        // The Parcelable is cast back to the SignMethod that putResultExtras wrote.
        signMethod = (SignMethods.SignMethod) BaseIntentParams.getParcelable(intent, IntentExtraKey.SIGN_METHOD);
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.SIGN_METHOD, signMethod);
    }
}
