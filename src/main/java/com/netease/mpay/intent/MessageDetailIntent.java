/*
 * Takes one message id to the message page: the AccountParams constructor sets it, writeToBundle
 * adds it after the base params, and the Intent constructor reads it back under MESSAGE_ID.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Params of the mailbox's message page: the message to show.
 */
public class MessageDetailIntent extends BaseIntentParams {
    public String messageId;

    public MessageDetailIntent(Intent intent) {
        super(intent);
        messageId = getString(intent, IntentExtraKey.MESSAGE_ID);
    }

    public MessageDetailIntent(AccountParams source, String messageId) {
        super(source);
        this.messageId = messageId;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.MESSAGE_ID, messageId);
    }
}
