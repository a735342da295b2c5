package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK knows of the user and the running business, shared by its screens. The session
 * itself (who, which platform and order) is the data bus.
 */
public class BaseData {
    private static CustomerDataBus bus = new CustomerDataBus();

    public static BigDecimal orderAmount;
    public static BigDecimal originalAmount;
    public static boolean hasShortPwd;
    public static ArrayList<Card> cardInfos;
    public static String payType;
    public static IdentityInfo identityInfo;
    public static String userName;
    public static String accountMobile;
    public static String accountState;
    public static boolean realName;
    public static String payAdditionalInfo;
    public static boolean invokeByH5;
    public static JSONArray riskTouchArray;
    public static JSONObject riskInfo;
    public static JSONObject newFp;
    public static List<SignAgreementInfo> meldaToAgreements;
    public static DemoteCfgData sCfgData;
    public static String traceId;
    public static String deviceId;
    public static String networkType;
    public static String epayAppDownloadURL;
    public static String helpMainUrl;
    public static String onlineCustomerServiceUrl;
    public static String appId;
    public static String appChannel;
    public static String appVersionFromSelf;
    public static int appVersionCodeFromSelf;
    public static String appNameFromSelf;
    /** The server's public key, for what the SDK encrypts to it. */
    public static String publicKey;

    public static CustomerDataBus getBus() {
        return bus;
    }

    public static void updateDataBus(CustomerDataBus newBus) {
        if (newBus != null) {
            bus = newBus;
        }
    }

    public static boolean isRealName() {
        return realName;
    }

    /**
     * The device's fingerprint sent with registration and risk checks; made once, again when
     * refresh is asked.
     */
    public static JSONObject getNewFp(Context context, boolean refresh) {
        if (newFp == null || refresh) {
            JSONObject fp = new JSONObject();
            LogicUtil.jsonPut(fp, "model", Build.MODEL);
            LogicUtil.jsonPut(fp, "manufacturer", Build.MANUFACTURER);
            LogicUtil.jsonPut(fp, "sdkInt", Build.VERSION.SDK_INT);
            LogicUtil.jsonPut(fp, "androidId", context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            newFp = fp;
        }
        return newFp;
    }

    /** Ends the SDK with the code given; "000000" is success. */
    public static void callExit(String code, String msg) {
        com.netease.epay.sdk.Constants.EXIT_CALLBACK.callback(code, msg);
    }

    public static String getPK() {
        return publicKey;
    }
}
