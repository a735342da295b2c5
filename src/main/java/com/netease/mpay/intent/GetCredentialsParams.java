/*
 * Carries a game's GetCredentialsCallback across screens by id: the building constructor registers
 * it in LoginManager's getCredentialsCallbacks and writes the id, and the Intent constructor looks
 * it up again. dispatchResult reports the final result to that callback, then hands over to the
 * result's finishWithResult.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class GetCredentialsParams extends AuthCallbackIntent {
    public GetCredentialsCallback callback;
    public long callbackId;

    public GetCredentialsParams(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.GET_CREDENTIALS_CALLBACK_ID);
        // -1 stands for no callback and yields null.
        callback = (callbackId == -1) ? null : LoginManager.getInstance().getCredentialsCallbacks.get(callbackId);
    }

    public GetCredentialsParams(BaseIntentParams.AccountParams callStatParams, GetCredentialsCallback callback) {
        super(callStatParams, null, null, false);

        callbackId = (callback == null) ? -1 : LoginManager.getInstance().getCredentialsCallbacks.register(callback);
        this.callback = callback;
    }

    @Override
    public void dispatchResult(Activity activity, ActivityResultHandler result) {
        if (null != this.callback) {
            // Only a GetCredentialsResult counts as success, delivered as a one-entry map under
            // "code"; any other result, such as a CloseResult, reports GET_CREDENTIAL_FAILED.
            if (result instanceof GetCredentialsResult) {
                final String code = ((GetCredentialsResult) result).code;
                Map<String, String> credentials = new HashMap<String, String>() {
                    {
                        put("code", code);
                    }
                };
                this.callback.onSuccess(credentials);
            } else {
                this.callback.onFail(GetCredentialsErrCode.GET_CREDENTIAL_FAILED);
            }
        }
        // Runs whether or not a callback was found; finishWithResult still decides whether the
        // activity closes.
        result.finishWithResult(activity);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (callbackId != -1) {
            bundle.putLong(IntentExtraKey.GET_CREDENTIALS_CALLBACK_ID.ordinalString(), callbackId);
        }
    }
}
