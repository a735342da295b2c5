package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.AuthSession;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tells the server a code shown on a web page was scanned (its uuid) and asks what it stands
 * for: a login on that page, or an order to pay with the user it belongs to.
 */
public class WebLoginRequest extends BaseRequest<ScanResponse> {
    private final String uuid;
    private String verifyCode;
    private String scene;

    public WebLoginRequest(String uuid) {
        super(POST, "/api/qrcode/scan");
        this.uuid = uuid;
    }

    public WebLoginRequest withScene(String scene) {
        this.scene = scene;
        return this;
    }

    public WebLoginRequest withVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("uuid", uuid));
        if (!TextUtils.isEmpty(scene)) {
            params.add(new SimpleNameValuePair("scene", scene));
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            params.add(new SimpleNameValuePair("verify_code", verifyCode));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        ScanResponse response = new ScanResponse();
        response.type = "pay".equals(optString(root, "type")) ? ScanResponse.ScanType.QRCODE_PAY : ScanResponse.ScanType.QRCODE_LOGIN;
        response.scanId = optString(root, "scan_id");
        response.authType = optString(root, "auth_type");
        response.appName = optString(root, "app_name");
        response.gameName = optString(root, "game_name");
        response.loginMethod = optInt(root, "login_method");
        response.orderId = optString(root, "order_id");
        response.confirmId = optString(root, "confirm_id");
        JSONObject user = optJSONObject(root, "user");
        if (user != null) {
            response.session = new AuthSession();
            response.session.userId = optString(user, "id");
            // the session names the order's user, by whom the local account is found
            response.session.token = response.session.userId;
            response.userInfo.loginType = optInt(user, "login_type");
        }
        return response;
    }
}
