package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start parameters of each routed controller, under the keys the controllers read.
 */
public class ControllerJsonBuilder {

    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                LogicUtil.jsonPut(json, (String) keyValues[i], keyValues[i + 1]);
            }
        }
        return json;
    }

    /** "dw": the success page after a withdraw, and the merchant balance when there is one. */
    public static JSONObject getDepositWithdrawJson(boolean showWithdrawSuccessPage) {
        return getDepositWithdrawJson(showWithdrawSuccessPage, null);
    }

    public static JSONObject getDepositWithdrawJson(boolean showWithdrawSuccessPage, Object cbgBalanceInfo) {
        return json("showWithDrawSuccessPage", showWithdrawSuccessPage, "cbgBalanceInfo", cbgBalanceInfo);
    }

    /** "finger": type 1 set, 2 close, 3 query, 4 verify. */
    public static JSONObject getFingerJson(int type, boolean canSet, String uuid) {
        return json("type", type, "isCanSet", canSet, "uuid", uuid);
    }

    /** "close_risk": type 1 opens, 2 shuts the password protection. */
    public static JSONObject getCloseRiskJson(int type) {
        return json("type", type);
    }

    /** "register". */
    public static JSONObject getRegisterJson(boolean needUI, boolean mustCookie) {
        return json("isNeedUI", needUI, "isMustCookie", mustCookie);
    }

    /** "face"/"faceH5": the business the face check is for. */
    public static JSONObject getFaceJson(String bizType, String uuid) {
        return json("bizType", bizType, "UUID", uuid);
    }

    public static JSONObject getFaceJson(String bizType, String uuid, String quickPayId) {
        return json("bizType", bizType, "UUID", uuid, "quickPayId", quickPayId);
    }

    /** "verifySms": SMS sent to the user's phone (or a voice call). */
    public static JSONObject getSMSJson(String uuid, String maskList, boolean isVoice) {
        return getSMSJson(uuid, maskList, isVoice, null);
    }

    /** maskList: the phones (JSON array text) the code may go to; empty for any. */
    public static JSONObject getSMSJson(String uuid, String maskList, boolean isVoice, String token) {
        return json("uuid", uuid, "mobileList", maskArray(maskList), "isVoice", isVoice, "token", token);
    }

    private static JSONArray maskArray(String maskList) {
        if (maskList == null || maskList.isEmpty()) {
            return null;
        }
        try {
            return new JSONArray(maskList);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** "verifySms" for a quick-pay card's phone. */
    public static JSONObject getQuickJson(String uuid, String maskList, boolean isVoice, String mobile, String quickPayId) {
        return json("uuid", uuid, "mobileList", maskArray(maskList), "isVoice", isVoice, "mobile", mobile, "quickPayId", quickPayId);
    }

    /** "card": add (type) a card; needPwd also sets a pay password. */
    public static JSONObject getCardJson(boolean needPwd, int type, Boolean fromWallet) {
        return json("isNeedPwd", needPwd, "type", type, "fromWallet", fromWallet);
    }

    public static JSONObject getAddCardCtrlJson(boolean needPwd, String uuid, String cardBusiness) {
        return json("isNeedPwd", needPwd, "uuid", uuid, "cardBusiness", cardBusiness);
    }

    public static JSONObject getAddCardCtrlJson(boolean needPwd, int type, String uuid, String title, String note) {
        return json("isNeedPwd", needPwd, "type", type, "uuid", uuid, "title", title, "note", note);
    }

    /** "card" to sign a card again. */
    public static JSONObject getReSignCardJson(Card card) {
        return json("type", 5, "quickPayId", card == null ? null : card.getBankQuickPayId(),
                "bankId", card == null ? null : card.bankId);
    }

    /** "setPwd". */
    public static JSONObject getSetPwdJson(boolean isShortPwd, boolean needResult) {
        return json("isShortPwd", isShortPwd, "needResult", needResult);
    }

    public static JSONObject getSetPwdJson(boolean isShortPwd, boolean needResult, String token, int type) {
        return json("isShortPwd", isShortPwd, "needResult", needResult, "token", token, "type", type);
    }

    /** "resetPwd": type 1 the password is forgotten, 2 none is set yet. */
    public static JSONObject getResetPwdJson(boolean needResult, int type) {
        return json("needResult", needResult, "type", type);
    }

    public static JSONObject getResetPwdJsonForResult(boolean needResult, int type, boolean forResult) {
        return json("needResult", needResult, "type", type, "forResult", forResult);
    }

    /** "verifyPwd": pwdType 1 short, 2 long; scene is the business asking. */
    public static JSONObject getVerifyPwdJson(int pwdType, int scene, String uuid) {
        return getVerifyPwdJson(pwdType, scene, uuid, null);
    }

    public static JSONObject getVerifyPwdJson(int pwdType, int scene, String uuid, String mobile) {
        return json("pwdType", pwdType, "scene", scene, "uuid", uuid, "mobile", mobile);
    }

    /** "h5onlinebank". */
    public static JSONObject getH5OnLineBankJson(String url, Object extra) {
        return json("url", url, "extra", extra);
    }

    /** "risk" with the URS account's password or SMS. */
    public static JSONObject getUrsVerifyPwdJson(String ursAccount, String password) {
        return json("type", "ursPwd", "ursAccount", ursAccount, "password", password);
    }

    public static JSONObject getUrsVerifySendJson(String ursAccount) {
        return json("type", "ursSmsSend", "ursAccount", ursAccount);
    }

    public static JSONObject getUrsVerifySmsJson(String ursAccount, String code) {
        return json("type", "ursSms", "ursAccount", ursAccount, "code", code);
    }
}
