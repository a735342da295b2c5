/*
 * Asks the server which login methods apply to a mobile number and turns the JSON answer into a
 * LoginConfig. buildParams sends the device id, the number and a login_for code. parseResponse
 * hands the root object to parseInfo, which reads one flag, two strings and the allow_methods
 * array.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginInfoRequest extends BaseRequest {

    String deviceId;
    String mobileNum;
    String loginMethod;

    /**
     * When true, login_for is forced to "6" and loginMethod is not consulted.
     */
    boolean useMobileLogin;

    public MobileLoginInfoRequest(String deviceId, String mobileNum, String loginMethod, boolean useMobileLogin) {
        super(0, "/api/users/login/mobile2/info");
        this.deviceId = deviceId;
        this.mobileNum = mobileNum;
        this.loginMethod = loginMethod;
        this.useMobileLogin = useMobileLogin;
    }

    /**
     * The two agreement strings are read with getString and the registered flag with optBoolean,
     * so a missing key is handled as those base helpers decide.
     */
    protected LoginConfig parseInfo(Context context, JSONObject root) throws JSONException {
        LoginConfig loginConfig = new LoginConfig();
        loginConfig.accountEnabled = optBoolean(root, "registered");
        loginConfig.token = getString(root, "reg_agreement");
        loginConfig.userName = getString(root, "privacy_agreement");

        // Without an allow_methods array, skipVerify, forceUpdate and sdkVersion keep whatever
        // values the LoginConfig constructor gave them.
        JSONArray sdkVers = optJSONArray(root, "allow_methods");
        if (null != sdkVers) {
            // the first allowed method in the list becomes the default one
            for (int i = 0; i < sdkVers.length(); ++i) {
                // optInt yields 0 for a non-numeric entry, which matches neither branch and is
                // skipped. Example: [2, 1] sets both forceUpdate and skipVerify, and sdkVersion
                // becomes 2 if it held -1 before the loop.
                int sdkVer = sdkVers.optInt(i);
                if (1 == sdkVer) {
                    loginConfig.skipVerify = true;
                    if (-1 == loginConfig.sdkVersion) {
                        loginConfig.sdkVersion = sdkVer;
                    }
                } else if (2 == sdkVer) {
                    loginConfig.forceUpdate = true;
                    if (-1 == loginConfig.sdkVersion) {
                        loginConfig.sdkVersion = sdkVer;
                    }
                }
            }
        }
        return loginConfig;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobileNum));
        // Otherwise LoginMethodCodes.toLoginFor turns the method name into the code that is sent.
        params.add(new SimpleNameValuePair("login_for", useMobileLogin ? "6" : LoginMethodCodes.toLoginFor(loginMethod)));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parseInfo(context, root);
    }

}
