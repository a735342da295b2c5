/*
 * Carries the outcome of a payment screen back under result code 1012: a status, a PaymentResult,
 * an optional reason and pay channel, where to go next, and repay and fatal flags. The Intent
 * constructor decodes what putResultExtras encodes, with both enums sent as ordinals, so
 * reordering either enum changes the meaning of results in flight.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

public class PayResult extends ActivityResultHandler {
    public int payStatus;
    public PaymentResult paymentResult;
    public String reason;
    public OrderInit.PayChannel payChannel;
    public PayRedirectDestination redirectDestination;
    public boolean needRepay;
    public boolean fatalFailure;

    public enum PayRedirectDestination {
        GAME,
        CONTINUE_PAY,
        CONTINUE_DEPOSIT,
        ORDER_RESULT
    }

    public PayResult(Intent intent) {
        super(1012);
        payStatus = BaseIntentParams.getInt(intent, IntentExtraKey.PAY_STATUS);
        int paymentResultValue = BaseIntentParams.getInt(intent, IntentExtraKey.PAYMENT_RESULT);
        // An out-of-range ordinal, e.g. -1 or values().length, falls back to PAY_CHANNEL_UNKNOWN
        // instead of throwing.
        paymentResult = (paymentResultValue >= 0 && paymentResultValue < PaymentResult.values().length)
                ? PaymentResult.values()[paymentResultValue] : PaymentResult.PAY_CHANNEL_UNKNOWN;
        reason = BaseIntentParams.getString(intent, IntentExtraKey.REASON);
        payChannel = (OrderInit.PayChannel) BaseIntentParams.getExtra(intent, IntentExtraKey.PAY_CHANNEL_DATA);
        // Any failure while indexing, such as an ordinal of 4 with four constants, lands on
        // ORDER_RESULT.
        try {
            redirectDestination = PayRedirectDestination.values()[BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_PAY_REDIRECT_DESTINATION)];
        } catch (Exception e) {
            redirectDestination = PayRedirectDestination.ORDER_RESULT;
        }
        needRepay = BaseIntentParams.getBoolean(intent, IntentExtraKey.NEED_REPAY);
        fatalFailure = BaseIntentParams.getBoolean(intent, IntentExtraKey.IS_FATAL_FAILURE);
    }

    /**
     * Arguments may be null; putResultExtras fills in or omits the null ones.
     */
    public PayResult(PayRedirectDestination redirectDestination, int payStatus, PaymentResult paymentResult, String reason, OrderInit.PayChannel payChannel, boolean needRepay, boolean fatalFailure) {
        super(1012);
        this.redirectDestination = redirectDestination;
        this.payStatus = payStatus;
        this.paymentResult = paymentResult;
        this.reason = reason;
        this.payChannel = payChannel;
        this.needRepay = needRepay;
        this.fatalFailure = fatalFailure;
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.PAY_STATUS, payStatus);
        // Replaces a null paymentResult on the object itself before writing, so the field is no
        // longer null after this call.
        if (null == paymentResult) {
            paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
        }
        BaseIntentParams.put(bundle, IntentExtraKey.PAYMENT_RESULT, paymentResult.ordinal());
        // An empty reason, a null channel and a null destination are omitted, so the reader falls
        // back to its own defaults for those keys.
        if (!TextUtils.isEmpty(reason)) {
            BaseIntentParams.put(bundle, IntentExtraKey.REASON, reason);
        }
        if (payChannel != null) {
            // The cast makes the compiler pick the Parcelable overload of put.
            BaseIntentParams.put(bundle, IntentExtraKey.PAY_CHANNEL_DATA, (android.os.Parcelable) payChannel);
        }
        if (redirectDestination != null) {
            BaseIntentParams.put(bundle, IntentExtraKey.RESULT_PAY_REDIRECT_DESTINATION, redirectDestination.ordinal());
        }
        BaseIntentParams.put(bundle, IntentExtraKey.NEED_REPAY, needRepay);
        BaseIntentParams.put(bundle, IntentExtraKey.IS_FATAL_FAILURE, fatalFailure);
    }

    /**
     * True only for GAME; a null destination gives false.
     */
    public boolean isGameDestination() {
        return PayRedirectDestination.GAME == redirectDestination;
    }
}
