/*
 * Carries a Uri and a UriAccessActivity.FinishCallback to another screen, passing the callback by
 * an id from LoginManager's sessionCallbacks.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.UriAccessActivity;

public class UriPermissionParams extends BaseIntentParams {
    public Uri uri;
    public UriAccessActivity.FinishCallback permissionInfo;

    public UriPermissionParams(Intent intent) {
        super(intent);
        this.uri = (Uri) getExtra(intent, IntentExtraKey.URI);

        long permissionCallbackId = getLong(intent, IntentExtraKey.PERMISSION_CALLBACK_ID);
        // -1 means no id and leaves permissionInfo null.
        permissionInfo = permissionCallbackId != -1 ? LoginManager.getInstance().sessionCallbacks.get(permissionCallbackId) : null;
    }

    public UriPermissionParams(BaseIntentParams.AccountParams callStatParams, Uri uri, UriAccessActivity.FinishCallback permissionInfo) {
        super(callStatParams);
        this.uri = uri;
        this.permissionInfo = permissionInfo;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.URI, uri);
        // Registration happens here, at write time, so each write stores the id the reading
        // constructor will look up; the constructor taking the callback registers nothing.
        put(bundle, IntentExtraKey.PERMISSION_CALLBACK_ID, LoginManager.getInstance().sessionCallbacks.register(this.permissionInfo));
    }
}
