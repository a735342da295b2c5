/*
 * Sends a logout for one game, device and user. All three ids are placed in the request path,
 * while the token travels only inside an encrypted body parameter.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LogoutRequest extends BaseRequest<Void> {

    String token;
    /**
     * Key passed to AesUtils.encrypt; it is held by reference from the constructor and used only
     * when buildParams runs.
     */
    byte[] key;

    public LogoutRequest(String gameId, String deviceId, byte[] key, String token, String userId) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId + "/logout");
        this.token = token;
        this.key = key;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("token", token);

        // the token is sent as a single encrypted and encoded "params" value
        byte[] plainTextBytes = new JSONObject(result).toString().getBytes();
        // The encrypted bytes are turned into a hex string with WidgetUtils.bytesToHex so they can
        // travel as an ordinary text form value.
        String jsonString = WidgetUtils.bytesToHex(AesUtils.encrypt(plainTextBytes, key));
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("params", jsonString));
        return params;
    }

}
