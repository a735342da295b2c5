/*
 * Passes a list of sign methods between components, wrapped in a SignMethods object that is
 * rebuilt on the reading side.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethods;

import java.util.ArrayList;

public class SignMethodsIntent extends BaseIntentParams {
    
    public SignMethods signMethods;

    public SignMethodsIntent(Intent intent) {
        super(intent);
        // A new SignMethods wraps whatever list the extra holds; the cast to an ArrayList of
        // SignMethod is unchecked.
        signMethods = new SignMethods();
        signMethods.methods = (ArrayList<SignMethods.SignMethod>) getList(intent, IntentExtraKey.SIGN_METHODS);
    }
    
    public SignMethodsIntent(AccountParams params, SignMethods signMethods) {
        super(params);
        this.signMethods = signMethods;
    }


    @Override
    protected void writeToBundle(Bundle bundle) {
        // With no wrapper or no list nothing is written, so the reader's methods field gets
        // whatever the list getter returns for an absent key.
        if (signMethods == null || signMethods.methods == null) {
            return;
        }
        put(bundle, IntentExtraKey.SIGN_METHODS, signMethods.methods);
    }
}
