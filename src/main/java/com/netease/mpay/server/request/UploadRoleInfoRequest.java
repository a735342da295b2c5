/*
 * Uploads role attributes encrypted with a caller-supplied AES key and reads back role info that
 * comes back encrypted with the same key. buildParams sends the user id, device id and token in
 * the clear. When a role map is given, it also sends a params value holding the encrypted JSON.
 * parseResponse hands the reply to parseRoleInfo, which decrypts it and flattens it into a
 * ParamsResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.ParamsResponse;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 提交角色信息请求
 */
public class UploadRoleInfoRequest extends BaseRequest {

    String userId;
    String deviceId;
    byte[] data;
    String token;
    Map<String, String> roleInfo;

    /**
     * 提交角色信息接口
     *
     * @param userId     用户id
     * @param deviceId   设备id
     * @param data       加密密钥
     * @param token      用户token
     * @param roleInfo   角色信息map
     */
    public UploadRoleInfoRequest(String userId, String deviceId, byte[] data, String token, Map<String, String> roleInfo) {
        super(1, "/api/data/upload");
        this.userId = userId;
        this.deviceId = deviceId;
        this.data = data;
        this.token = token;
        this.roleInfo = roleInfo;
    }

    protected ParamsResponse parseRoleInfo(Context context, JSONObject json) throws JSONException {
        Map<String, String> param = new HashMap<>();

        // The result field is hex text. It is turned into bytes and decrypted with the same data
        // key used for the upload. The plaintext is then read with the platform default charset,
        // as getBytes() in buildParams also uses.
        byte[] result = AesUtils.decrypt(WidgetUtils.hexToBytes(getString(json, "result")), data);
        // nextValue is cast to JSONObject, so decrypted text that is not a JSON object throws
        // ClassCastException rather than JSONException.
        JSONObject jsonData = (JSONObject) new JSONTokener(new String(result)).nextValue();
        JSONObject roleInfo = getJSONObject(jsonData, "role_info");
        Iterator<?> it = roleInfo.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            // Every key under role_info is copied as a string through optString, giving a flat
            // string-to-string map.
            param.put(key, optString(roleInfo, key));
        }

        return new ParamsResponse(new HashMap<String, String>(param));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("user_id", userId));// 通行证UserID
        params.add(new SimpleNameValuePair("device_id", deviceId));// 设备号
        params.add(new SimpleNameValuePair("token", token));// 用户token
        // With a null map only the three plain values are sent. Otherwise entries with null values
        // are skipped, so {level:"10", name:null} encrypts
        // {"type":"role_info","role_info":{"level":"10"}}.
        if(roleInfo != null) {
            JSONObject data;
            JSONObject ret = new JSONObject();
            Set<String> keys = roleInfo.keySet();
            try {
                for (String key : keys) {
                    if (roleInfo.get(key) != null) {
                        ret.put(key, roleInfo.get(key));
                    }
                }
                data = new JSONObject();
                data.put("type", "role_info");
                data.put("role_info", ret);
                String paramsRoleInfo = WidgetUtils.bytesToHex(AesUtils.encrypt(data.toString().getBytes(), this.data));
                params.add(new SimpleNameValuePair("params", paramsRoleInfo));//加密提交的角色信息
            } catch (JSONException e) {
                // If building the JSON fails, the error is only logged and the list is returned
                // without a params entry.
                Logger2.logException(e);
            }
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseRoleInfo(context, json);
    }

}
