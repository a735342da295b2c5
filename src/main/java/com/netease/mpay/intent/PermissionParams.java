/*
 * Takes a permission request to the permission page and brings its callback along by id: the
 * builder constructor registers the callback with LoginManager, writeToBundle writes the list, the
 * warning flag and the id, and the Intent constructor reads them back and looks the callback up.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PermissionActivity2;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

/**
 * The permission page's params: the permissions to ask for, whether a refusal is explained to
 * the user (warningEnabled), and the callback told the outcome, kept in
 * LoginManager.permissionCallbacks under a long id, -1 meaning none.
 */
public class PermissionParams extends BaseIntentParams {
    public ArrayList<PermissionUtils.PermissionItem> permissions;
    public boolean warningEnabled;
    public PermissionActivity2.PermissionCallback callback;
    public long callbackId;

    @SuppressWarnings("unchecked")
    public PermissionParams(Intent intent) {
        super(intent);
        // The list comes back untyped, hence the unchecked cast; it holds whatever writeToBundle
        // put under PERMISSION_REQUEST.
        permissions = (ArrayList<PermissionUtils.PermissionItem>) getList(intent, IntentExtraKey.PERMISSION_REQUEST);
        warningEnabled = getBoolean(intent, IntentExtraKey.PERMISSION_WARNING);
        callbackId = getLong(intent, IntentExtraKey.PERMISSION_CALLBACK_ID);
        // Only the id crosses the bundle; an id of -1 gives a null callback without touching the
        // registry.
        callback = callbackId == -1 ? null : LoginManager.getInstance().permissionCallbacks.get(callbackId);
    }

    public PermissionParams(AccountParams source, ArrayList<PermissionUtils.PermissionItem> permissions, boolean warningEnabled,
                            PermissionActivity2.PermissionCallback callback) {
        super(source);
        this.permissions = permissions;
        this.warningEnabled = warningEnabled;
        this.callback = callback;
        callbackId = callback == null ? -1 : LoginManager.getInstance().permissionCallbacks.register(callback);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.PERMISSION_REQUEST, permissions);
        put(bundle, IntentExtraKey.PERMISSION_WARNING, warningEnabled);
        // With no callback, the id key is left out.
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.PERMISSION_CALLBACK_ID, callbackId);
        }
    }
}
