package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.Logger2;

/**
 * Opens the SMS app with a message for the user to send himself.
 */
public class SmsSender {

    /**
     * The message text goes to the number given as recipient; without an SMS app nothing opens.
     */
    public static void send(Activity activity, String text, String recipient) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (recipient == null ? "" : recipient)));
        intent.putExtra("sms_body", text);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
