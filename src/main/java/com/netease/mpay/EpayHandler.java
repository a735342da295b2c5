/*
 * Drives the wallet SDK (EpayHelper) through three flows: a payment, a password-free payment and
 * the opening of password-free payment. Each flow ends in one of two Callback calls. Each public
 * method first loads the order's credentials, platform signature, session and business parameters
 * into EpayHelper's static setup. It then builds a helper whose result listener logs the event,
 * reports a finish statistic and decides success. Start and finish statistics go through
 * trackEvent, which tags them with the epay business type.
 */
package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mpay.server.response.BaseResultResponse;
import com.netease.mpay.server.response.EmptyResponse;
import com.netease.mpay.server.response.ErrorResponse;
import com.netease.mpay.widget.StatsTracker;

import java.util.HashMap;
import java.util.Map;

public class EpayHandler {
    private Activity activity;
    private Callback callback;

    public EpayHandler(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Flattens an SDK result into statistics fields. obj, bundle, isSucc and biztype pass through
     * String.valueOf, so a null obj or bundle becomes the text "null". code and desp are stored as
     * given and may be null values.
     */
    private Map<String, String> toEventParams(EpayEvent event) {
        Map<String, String> map = new HashMap<>();
        map.put("epay_code", event.code);
        map.put("epay_isSucc", String.valueOf(event.isSucc));
        map.put("epay_biztype", String.valueOf(event.biztype));
        map.put("epay_desp", event.desp);
        map.put("epay_obj", String.valueOf(event.obj));
        map.put("epay_bundle", String.valueOf(event.bundle));
        return map;
    }

    /**
     * Adds biz_type=epay to the given map, replacing any existing biz_type key, and reports it.
     * The caller's map is changed in place. A null map is replaced by a fresh one, so start events
     * need no parameters.
     */
    private void trackEvent(String eventName, String action, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("biz_type", "epay");
        StatsTracker.reportThirdAppData(activity, eventName, action, params);
    }

    /**
     * Must run before each SDK call below, since the helper is built after this setup. Orders
     * whose accountType is "urs" sign in with login id, token and encoded key. Every other account
     * type, null included, uses the account id alone.
     */
    private void initEpay(BaseResultResponse order) {
        EpayHelper.initUser("urs".equals(order.accountType) ? UserCredentials.initWithToken(order.clientLoginId, order.clientLoginToken, order.encodedKey)
                : UserCredentials.initWithAccountId(order.accountId));
        // The expiry and client timestamps go to the SDK as decimal strings, so 42 becomes "42".
        EpayHelper.initPlatform(order.appPlatformId, Long.toString(order.platformSignExpireTime), order.platformSign);
        EpayHelper.initSession(order.orderPlatformId, Long.toString(order.clientTimeStamp));
        // A null or empty bizParamInfo is sent as an empty string rather than null.
        EpayHelper.initBizParamInfo(!TextUtils.isEmpty(order.bizParamInfo) ? order.bizParamInfo : "");
    }

    public void pay(BaseResultResponse order) {
        initEpay(order);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                Logger2.log("EpayCallBack: " + event.biztype + " " + event.isSucc + " " + event.code + " " + event.desp + " "
                        + event.obj + " " + event.bundle);
                trackEvent("epay_pay_finish", "pay", toEventParams(event));
                // Because && binds tighter than ||, success needs isSucc true and biztype 1 or
                // 802. For example, biztype 802 with isSucc true calls onSuccess. biztype 802 with
                // isSucc false, or biztype 5 with isSucc true, calls onFail.
                if (event.biztype != 1 && event.biztype != 802 || !event.isSucc) {
                    callback.onFail();
                } else {
                    callback.onSuccess();
                }
            }
        });
        // Only the wallet pay answer (ErrorResponse) logs a start event and a pay channel. The union pay branch reports
        // neither, and any other order type fails right away with no SDK call.
        if (order instanceof ErrorResponse) {
            trackEvent("epay_pay_start", "pay", null);
            helper.pay(activity, order.clientOrderId, ((ErrorResponse) order).message);
            StatsTracker.reportAppResultSimple(activity, "epay", "start");
        } else if (order instanceof EmptyResponse) {
            helper.fakeUnionPay(activity, order.clientOrderId);
        } else {
            callback.onFail();
        }
    }

    public void meldaTo(BaseResultResponse order) {
        initEpay(order);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                Logger2.log("EpayCallBack: " + event.biztype + " " + event.isSucc + " " + event.code + " " + event.desp + " "
                        + event.obj + " " + event.bundle);
                trackEvent("epay_passwd_free_pay_finish", "meldaTo", toEventParams(event));
                // Same success rule as pay, but 963 is the accepted business type besides 1.
                if (event.biztype != 1 && event.biztype != 963 || !event.isSucc) {
                    callback.onFail();
                } else {
                    callback.onSuccess();
                }
            }
        });
        // Unlike the wallet branch of pay, no app result statistic is sent when this flow starts.
        trackEvent("epay_passwd_free_pay_start", "meldaTo", null);
        helper.meldaTo(activity, order.clientOrderId);
    }

    public void openMeldaTo(BaseResultResponse order) {
        initEpay(order);
        EpayHelper helper = new EpayHelper(new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                Logger2.log("EpayCallBack: " + event.biztype + " " + event.isSucc + " " + event.code + " " + event.desp + " "
                        + event.obj + " " + event.bundle);
                trackEvent("epay_open_passwd_free_pay_finish", "openMeldaTo", toEventParams(event));
                // Here 962 is the accepted business type besides 1; any other value, or an
                // unsuccessful event, ends in onFail.
                if (event.biztype != 1 && event.biztype != 962 || !event.isSucc) {
                    callback.onFail();
                } else {
                    callback.onSuccess();
                }
            }
        });
        trackEvent("epay_open_passwd_free_pay_start", "openMeldaTo", null);
        // No order id is passed here, but initEpay above still needs the order for credentials and
        // session.
        helper.openMeldaTo(activity);
    }

    /**
     * Each SDK result leads to exactly one of these calls. pay also calls onFail directly, with no
     * SDK call, for unsupported order types.
     */
    public interface Callback {
        void onFail();

        void onSuccess();
    }
}
