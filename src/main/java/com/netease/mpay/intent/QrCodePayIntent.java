/*
 * Carries a QR-code payment as one of two pay actions: OrderPay, built on a scanned ScanResponse,
 * or OrderIndexPay, built on a user uid and an AuthSession. writeToBundle stores the action's kind
 * as the ordinal of PayActionType plus that kind's data, and the Intent constructor reads the
 * ordinal back and rebuilds the matching action. The ordinal is what travels in the bundle, so the
 * enum's constant order must match on both sides.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.AuthSession;
import com.netease.mpay.server.response.ScanResponse;

public class QrCodePayIntent extends BaseIntentParams {

    public PayAction payAction;

    public enum PayActionType {
        ORDER_PAY,
        ORDER_INDEX_PAY;

        /**
         * Maps a stored ordinal back to a constant: 0 gives ORDER_PAY, 1 gives ORDER_INDEX_PAY,
         * and any other value, such as -1 or 2, is logged and gives null.
         */
        static PayActionType fromOrdinal(int i) {
            try {
                return PayActionType.values()[i];
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger2.log(e);
            }
            return null;
        }
    }

    public QrCodePayIntent(AccountParams params, PayAction payAction) {
        super(params);
        this.payAction = payAction;
    }

    public QrCodePayIntent(Intent intent) {
        super(intent);
        // An ordinal outside the enum leaves payAction null, so callers must check it before use.
        PayActionType payActionType = PayActionType.fromOrdinal(getInt(intent, IntentExtraKey.QR_CODE_PAY_ACTION));
        if (payActionType != null) {
            switch (payActionType) {
                case ORDER_PAY:
                    payAction = new OrderPay(ScanResponse.fromIntent(intent));
                    break;
                case ORDER_INDEX_PAY:
                    payAction = new OrderIndexPay(
                            getString(intent, IntentExtraKey.QR_CODE_USER_UID),
                            (AuthSession) getParcelable(intent, IntentExtraKey.QR_CODE_INIT_PAY));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // Without an action nothing is written, so the bundle carries no action kind.
        if (payAction == null) {
            return;
        }

        // The instanceof checks pick which kind ordinal and which fields go in; a PayAction of any
        // other subclass writes nothing.
        if (payAction instanceof OrderPay) {
            put(bundle, IntentExtraKey.QR_CODE_PAY_ACTION, PayActionType.ORDER_PAY.ordinal());
            ((OrderPay) payAction).orderInfo.writeToBundle(bundle);
        } else if (payAction instanceof OrderIndexPay) {
            put(bundle, IntentExtraKey.QR_CODE_PAY_ACTION, PayActionType.ORDER_INDEX_PAY.ordinal());
            put(bundle, IntentExtraKey.QR_CODE_USER_UID, ((OrderIndexPay) payAction).userUid);
            put(bundle, IntentExtraKey.QR_CODE_INIT_PAY, ((OrderIndexPay) payAction).initPay);
        }
    }

    public static abstract class PayAction {
        public abstract String getOrderId();

        /**
         * An OrderPay is valid only with a response that has a session, an OrderIndexPay only with
         * a non-empty uid, and any other subclass is never valid.
         */
        public boolean isValid() {
            if (this instanceof OrderPay) {
                return ((OrderPay) this).orderInfo != null && ((OrderPay) this).orderInfo.session != null;
            }
            if (this instanceof OrderIndexPay) {
                return !TextUtils.isEmpty(((OrderIndexPay) this).userUid);
            }
            return false;
        }
    }

    public static class OrderPay extends PayAction {
        public ScanResponse orderInfo;

        public OrderPay(ScanResponse data) {
            orderInfo = data;
        }

        @Override
        public String getOrderId() {
            // The session token stands as the order id; null when the response or its session is
            // absent.
            if (orderInfo != null && orderInfo.session != null) {
                return orderInfo.session.token;
            } else {
                return null;
            }
        }
    }

    public static class OrderIndexPay extends PayAction {
        public String userUid;
        public AuthSession initPay;

        public OrderIndexPay(String userUid, AuthSession initPay) {
            this.userUid = userUid;
            this.initPay = initPay;
        }

        /**
         * For this kind the user uid stands as the order id.
         */
        @Override
        public String getOrderId() {
            return userUid;
        }
    }
}
