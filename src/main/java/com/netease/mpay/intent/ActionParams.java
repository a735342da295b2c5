/*
 * Carries an action request, a reason text and an optional ExtraOnePass on top of the auth
 * callback data it extends. It is rebuilt from an Intent or built from an existing
 * AuthCallbackIntent, and writeToBundle writes the same keys back, with the action stored as its
 * enum ordinal.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class ActionParams extends AuthCallbackIntent {

    /**
     * Stored by ordinal, so reordering or inserting constants changes what already-written intents
     * decode to.
     */
    public enum ActionType {
        DEFAULT,
        SWITCH_ACCOUNT,
        DIRECT_RE_LOGIN,
        SCAN_CODE_OTHER_LOGIN,
        GET_USER_TICKET_OTHER_LOGIN
    }

    public ActionType action;
    public String reason;
    public ExtraOnePass extraOnePass;

    public ActionParams(Intent intent) {
        super(intent);
        int actionInt = getInt(intent, IntentExtraKey.ACTION);
        try {
            // Any index outside the enum, negative included, throws and falls back to DEFAULT: 2
            // gives DIRECT_RE_LOGIN, while 5 or -1 give DEFAULT.
            action = ActionType.values()[actionInt];
        } catch (IndexOutOfBoundsException e) {
            action = ActionType.DEFAULT;
        }
        reason = getString(intent, IntentExtraKey.REASON);
        extraOnePass = (ExtraOnePass) getExtra(intent, IntentExtraKey.EXTRA_ONE_PASS);
    }

    public ActionParams(AuthCallbackIntent authCallbackIntent, ActionType action, String reason) {
        super(authCallbackIntent);
        this.action = action;
        this.reason = reason;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // A null action is written as 0, which reads back as DEFAULT.
        put(bundle, IntentExtraKey.ACTION, action != null ? action.ordinal() : 0);
        put(bundle, IntentExtraKey.REASON, reason);
        if (extraOnePass != null) {
            put(bundle, IntentExtraKey.EXTRA_ONE_PASS, extraOnePass);
        }
    }

    /**
     * The auth part alone, for the screens and logins this one opens: without the game's callback,
     * since their results come back to this screen, which answers the game (once).
     */
    public AuthCallbackIntent getAuthIntent() {
        return withoutCallback();
    }

    public void setExtraOnePass(ExtraOnePass extraOnePass) {
        this.extraOnePass = extraOnePass;
    }
}
