/*
 * Shows the sign result step: on create it builds a session for the method and order id from its
 * params and shows the sign dialog at once. Its onActivityResult only hands replies to the base
 * class.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.SignMethodOrderRetryIntent;

public class SignPayResultFlow extends SignPayPage<SignMethodOrderRetryIntent> {

    public SignPayResultFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignMethodOrderRetryIntent createArgs(Intent intent) {
        return new SignMethodOrderRetryIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultIntent) {
        super.onActivityResult(requestCode, resultCode, data, resultIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignFlow resultLauncher = createSession(params.signMethod, params.orderId);
        resultLauncher.showSignDialog();
    }

}
