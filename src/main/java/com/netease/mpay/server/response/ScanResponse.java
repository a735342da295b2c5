package com.netease.mpay.server.response;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.IntentExtraKey;
import com.netease.payconfirm.PayQrCodeInfo;

import java.io.Serializable;

/**
 * What a scanned code stands for: a login on another device (QRCODE_LOGIN: its scan id, scene,
 * auth type, app and game) or an order to pay (QRCODE_PAY: its order, confirmation id and the
 * session of the user it belongs to).
 */
public class ScanResponse extends BaseResponse implements Serializable {

    public enum ScanType {
        QRCODE_LOGIN,
        QRCODE_PAY
    }

    /**
     * The user a scanned order belongs to.
     */
    public static class UserInfo implements Serializable {
        public int loginType;
    }

    public ScanType type;
    public String scanId;
    public String scene;
    public String authType;
    public String appName;
    public String gameName;
    /** What the login offers the other device (LoginMethodCodes bits). */
    public int loginMethod;
    public String orderId;
    public String confirmId;
    public AuthSession session;
    public UserInfo userInfo = new UserInfo();

    /**
     * An order the pay-confirm service resolved from a scanned action code; the session names the
     * order's user, by whom the local account is found.
     */
    public static ScanResponse fromPayQrCodeInfo(PayQrCodeInfo info) {
        ScanResponse response = new ScanResponse();
        response.type = ScanType.QRCODE_PAY;
        response.orderId = info.orderId;
        response.confirmId = info.confirmId;
        response.gameName = info.gameName;
        response.session = new AuthSession();
        response.session.userId = info.userId;
        response.session.token = info.userId;
        return response;
    }

    /**
     * The response a screen was started with, or null.
     */
    public static ScanResponse fromIntent(Intent intent) {
        Serializable value = BaseIntentParams.getSerializable(intent, IntentExtraKey.QR_CODE_SCANNER_DATA);
        return value instanceof ScanResponse ? (ScanResponse) value : null;
    }

    public void writeToBundle(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.QR_CODE_SCANNER_DATA, this);
    }
}
