/*
 * Carries a UserTicketCallback, kept by id in LoginManager's userTicketCallbacks, and a
 * CbgLoginCallback session between screens, then reports the final screen result to that callback
 * through dispatchResult.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.MpayRouter;
import com.netease.mpay.UserTicketCallback;

public class UserTicketParams extends AuthCallbackIntent {
    public MpayRouter.CbgLoginCallback userTicketSession;
    public long callbackId;
    public UserTicketCallback callback;


    public UserTicketParams(Intent intent) {
        super(intent);

        userTicketSession = MpayRouter.CbgLoginCallback.fromIntent(intent);
        callbackId = getLong(intent, IntentExtraKey.USER_TICKET_CALLBACK_ID);
        // -1 means no callback was registered and gives null.
        callback = (callbackId == -1) ? null : LoginManager.getInstance().userTicketCallbacks.get(callbackId);
    }

    public UserTicketParams(BaseIntentParams.AccountParams callStatParams, UserTicketCallback callback, MpayRouter.CbgLoginCallback cbgLoginCallback) {
        super(callStatParams, null, null, false);
        this.userTicketSession = cbgLoginCallback;
        callbackId = (callback == null) ? -1 : LoginManager.getInstance().userTicketCallbacks.register(callback);
        this.callback = callback;
    }

    @Override
    public void dispatchResult(Activity activity, ActivityResultHandler result) {
        if (null != callback) {
            // A ticket result succeeds; CloseResult or ReloadIntent count as a cancel with code 4;
            // everything else fails with code 3, carrying an ErrorIntent's message or
            // "UNKNOWN_ERROR", which is also what an unmapped request code's NoOpResult produces.
            if (result instanceof UserTicketResult) {
                String ticket = ((UserTicketResult) result).ticket;
                callback.onSuccess(ticket);
            } else if (result instanceof CloseResult || result instanceof ReloadIntent) {
                callback.onFailure(4, "USER_CANCEL");
            } else {
                String errorMsg = result instanceof ErrorIntent ? ((ErrorIntent) result).message : "UNKNOWN_ERROR";
                callback.onFailure(3, errorMsg);
            }
        }

        // Called even without a callback, so a missing callback never skips the activity's own
        // result handling.
        result.finishWithResult(activity);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // The session writes itself with saveToBundle and is read back by
        // CbgLoginCallback.fromIntent.
        if (userTicketSession != null) {
            userTicketSession.saveToBundle(bundle);
        }
        if (callbackId != -1) {
            bundle.putLong(IntentExtraKey.USER_TICKET_CALLBACK_ID.ordinalString(), callbackId);
        }
    }
}
