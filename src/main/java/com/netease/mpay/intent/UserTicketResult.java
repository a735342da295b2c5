/*
 * Passes a user ticket back as an activity result: one constructor wraps the ticket to send, and
 * the other reads it from the returned Intent under the same extra key.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * A user ticket for the game (result code 1014).
 */
public class UserTicketResult extends ActivityResultHandler {
    public String ticket;

    public UserTicketResult(Intent intent) {
        super(1014);
        this.ticket = BaseIntentParams.getString(intent, IntentExtraKey.RESULT_GET_USER_TICKET);
    }

    public UserTicketResult(String ticket) {
        super(1014);
        this.ticket = ticket;
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_GET_USER_TICKET, ticket);
    }
}
