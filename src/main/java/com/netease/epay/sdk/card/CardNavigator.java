/*
 * Starts the card activities, passing the card flow type and, for validation, the SMS-verified
 * flag as intent extras.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.ValidateCardActivity;

public class CardNavigator {

    protected static void startValidateCard(Context context, int type, boolean isValidated) {
        Intent intent = new Intent(context, ValidateCardActivity.class);
        intent.putExtra("type", type);
        // The isValidated argument is stored under the "isSmsVerified" key.
        intent.putExtra("isSmsVerified", isValidated);

        context.startActivity(intent);
    }

    /**
     * The "type" extra set here is what AddCardActivity.getConfig later reads, with 3 used when it
     * is absent.
     */
    public static void startAddCard(Context context, int type) {
        Intent intent = new Intent(context, AddCardActivity.class);
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

}
