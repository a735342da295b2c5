/*
 * Extends the SMS-preference parameters with a ticket, a guide text and a list of related
 * accounts. SmsPreferIntent's copy constructor brings over the base values. The list travels as
 * one Serializable extra.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.AccountList;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketIntent extends SmsPreferIntent {

    public String ticket;
    public String guideText;
    public ArrayList<AccountList.RelatedAccount> relatedEmails;

    public TicketIntent(Intent intent) {
        super(intent);

        ticket = getString(intent, IntentExtraKey.TICKET);
        guideText = getString(intent, IntentExtraKey.GUIDE_TEXT);
        // The cast is unchecked and relies on the extra being the ArrayList that writeToBundle
        // stored.
        relatedEmails = (ArrayList<AccountList.RelatedAccount>) getSerializable(intent,
                IntentExtraKey.RELATED_EMAIL_LIST);
    }

    public TicketIntent(
            SmsPreferIntent base,
            String ticket,
            String guideText,
            ArrayList<AccountList.RelatedAccount> relatedEmails) {
        super(base);

        this.ticket = ticket;
        this.guideText = guideText;
        this.relatedEmails = relatedEmails;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        super.writeToBundle(ret);
        put(ret, IntentExtraKey.TICKET, ticket);
        put(ret, IntentExtraKey.GUIDE_TEXT, guideText);
        // ArrayList is Serializable, so the whole list fits in a single extra.
        put(ret, IntentExtraKey.RELATED_EMAIL_LIST, (Serializable) relatedEmails);
    }
}
