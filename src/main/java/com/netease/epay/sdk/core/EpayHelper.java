package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;

/**
 * The SDK's facade for the host app: the static init* calls set up the session, then each call of
 * an instance starts one flow whose end is reported to the EpayCallBack given here.
 */
public class EpayHelper {
    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public static void initUser(UserCredentials user) {
        BaseData.getBus().userCredentials = user == null ? null : user.internal;
    }

    public static void initPlatform(String platformId, String platformTime, String platformSign) {
        CustomerDataBus bus = BaseData.getBus();
        bus.platformId = platformId;
        bus.platformTime = platformTime;
        bus.platformSign = platformSign;
    }

    public static void initSession(String sessionId, String sessionTime) {
        BaseData.getBus().sessionId = sessionId;
        BaseData.getBus().sessionTime = sessionTime;
    }

    public static void initBizParamInfo(String bizParamInfo) {
        BaseData.getBus().bizParamInfo = bizParamInfo;
    }

    /** The cashier for the order. */
    public void pay(Context context, String orderId, String payExtra) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        LogicUtil.jsonPut(json, "payExtra", payExtra);
        start(context, BizType.BIZ_Epay, orderId, "pay", json);
    }

    /** A union-pay order paid through the cashier. */
    public void fakeUnionPay(Context context, String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        start(context, BizType.BIZ_UNION_PAY, orderId, "pay", json);
    }

    /** Pays the order without a password, as set up with openMeldaTo. */
    public void meldaTo(Context context, String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        start(context, BizType.BIZ_MELDATO, orderId, "meldaTo", json);
    }

    /** Sets up password-free pay. */
    public void openMeldaTo(Context context) {
        start(context, BizType.BIZ_OPEN_MELDATO, null, "openMeldaTo", new JSONObject());
    }

    /** The wallet: account, cards and pay settings. */
    public void openWallet(Context context) {
        start(context, BizType.BIZ_WALLET, null, "wallet", new JSONObject());
    }

    private void start(Context context, BizType biz, String orderId, String name, JSONObject json) {
        CoreData.biz = biz;
        CoreData.callBack = callBack;
        BaseData.getBus().orderId = orderId;
        ControllerRouter.route(name, context, json, null);
    }
}
