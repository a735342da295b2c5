/*
 * Carries a request to open a UC entry: an entry key, two flags and a callback. The callback is
 * registered with LoginManager when the object is built from parameters, only its long id travels
 * in the bundle, and the Intent constructor looks the callback up again by that id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.UCEntryCallback;

public class UCEntryIntent extends BaseIntentParams {
    
    public String ucEntryKey;

    /**
     * Registry id of ucEntryCallback, or -1 when there is no callback.
     */
    public long ucEntryCallbackId;
    
    public UCEntryCallback ucEntryCallback;

    public boolean noCheckServerList;

    public boolean isChecking;

    public UCEntryIntent(Intent intent) {
        super(intent);
        ucEntryKey = getString(intent, IntentExtraKey.OPEN_UC_ENTRY_KEY);
        ucEntryCallbackId = getLong(intent, IntentExtraKey.OPEN_UC_ENTRY_CALLBACK_ID);
        // An id of -1 means no callback; any other id is looked up in the registry.
        ucEntryCallback = (ucEntryCallbackId == -1 ? null : LoginManager.getInstance().ucEntryCallbacks.get(ucEntryCallbackId));
        noCheckServerList = getBoolean(intent, IntentExtraKey.OPEN_UC_NO_CHECK_SERVER_LIST);
        isChecking = getBoolean(intent, IntentExtraKey.OPEN_UC_IS_CHECKING);
    }

    public UCEntryIntent(AccountParams params, String ucEntryKey,UCEntryCallback ucEntryCallback,boolean noCheckServerList,boolean isChecking) {
        super(params);
        this.ucEntryKey = ucEntryKey;
        // Registration happens here, once per constructed object, rather than in writeToBundle, so
        // writing the same object twice reuses this id.
        this.ucEntryCallbackId = (ucEntryCallback == null ? -1 : LoginManager.getInstance().ucEntryCallbacks.register(ucEntryCallback));
        this.ucEntryCallback = ucEntryCallback;
        this.noCheckServerList = noCheckServerList;
        this.isChecking = isChecking;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.OPEN_UC_ENTRY_KEY, ucEntryKey);
        // The id goes in only when a callback exists, written directly with putLong under the
        // key's ordinalString.
        if (ucEntryCallbackId != -1) {
            bundle.putLong(IntentExtraKey.OPEN_UC_ENTRY_CALLBACK_ID.ordinalString(), ucEntryCallbackId);
        }
        put(bundle, IntentExtraKey.OPEN_UC_NO_CHECK_SERVER_LIST, noCheckServerList);
        put(bundle, IntentExtraKey.OPEN_UC_IS_CHECKING, isChecking);
    }
}
