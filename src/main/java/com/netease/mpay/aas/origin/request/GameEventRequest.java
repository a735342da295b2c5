/*
 * Sends a GameEvent's identity fields (platform, device, account, host, role and session serials)
 * as a JSON body and parses the answer into a TimingResponse. The server's "rm" code is mapped to
 * a local risk level. AasRequestTask sends the body from buildBodyJson, and buildSignHeader
 * rebuilds it from the same event fields to sign method, path and body together. Both results
 * therefore depend on the event's fields staying unchanged between the two calls.
 */
package com.netease.mpay.aas.origin.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEventRequest extends BaseAasRequest {
    protected GameEvent gameEvent;

    public GameEventRequest(String srt, String token, int method, String uri, GameEvent event) {
        super(srt, token, method, uri);
        this.gameEvent = event;
    }

    /**
     * 将服务端返回的两位风险码映射为本地风险等级
     */
    public int parseRiskLevel (String riskLevel) {
        // Starts at 3, which is also the result for an empty code. Example mappings: "05" gives 0,
        // "10" gives 0, "12" or "19" gives 1, "14" gives 2, "15" gives 3, "20" gives 4, "21" gives
        // 3 and "3x" gives 3.
        int level = 3;
        if(!TextUtils.isEmpty(riskLevel)) {
            String risk = riskLevel.substring(0, 1);
            if ("0".equals(risk)) {
                level = 0;
            } else if ("1".equals(risk)) {
                int temp = -1;
                try {
                    // A one-character code such as "1", or a non-digit second character, leaves
                    // temp at -1, which falls to level 3.
                    temp = Integer.parseInt(riskLevel.substring(1, 2));
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    Logger2.logException(e);
                } catch (Exception ex) {
                    Logger2.logException(ex);
                }

                if (temp == 0) {
                    level = 0;
                } else if (temp >= 1 && temp <= 3) {
                    level = 1;
                } else if (9 == temp) {
                    level = 1;
                } else if (4 == temp) {
                    level = 2;
                } else {
                    level = 3;
                }
            } else if ("2".equals(risk)) {
                String temp = "";
                try {
                    // A lone "2" leaves temp empty, so it maps to 3 rather than 4.
                    temp = riskLevel.substring(1, 2);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                if ("0".equals(temp)) {
                    level = 4;
                } else {
                    level = 3;
                }
            } else {
                level = 3;
            }
        }
        return level;
    }

    protected TimingResponse parseResponse(Context context, JSONObject jsonObject) {
        TimingResponse response = new TimingResponse();
        // A null object returns a response with default fields; missing keys read as 0 or "", and
        // a missing "rm" gives risk level 3.
        if (jsonObject != null) {
            response.serverNow = jsonObject.optInt("server_now");
            response.code = jsonObject.optInt("code");
            response.subcode = jsonObject.optInt("subcode");
            response.status = jsonObject.optString("status");
            response.roleEnterSN = jsonObject.optString("role_enter_sn");
            response.onlineTimeLimit = jsonObject.optInt("online_time_limit");
            response.onlineTimeSum = jsonObject.optInt("online_time_sum");
            response.onlineTimeLeft = jsonObject.optInt("online_time_left");
            response.onlineMsg = jsonObject.optString("online_msg");
            response.msgTip = jsonObject.optString("msg_tip");
            response.msg = jsonObject.optString("msg");
            response.warning = jsonObject.optString("warning");
            response.curfewStartTime = jsonObject.optString("curfew_start_time");
            response.curfewEndTime = jsonObject.optString("curfew_end_time");
            response.dateType = jsonObject.optInt("date_type");
            response.nextTimingTime = jsonObject.optInt("next_timing_time");
            response.riskLevel = parseRiskLevel(jsonObject.optString("rm"));
        }
        return response;
    }

    @Override
    public ArrayList<Endpoint> getParams(Context context) {
        // Same fields as buildBodyJson, with numbers written as strings; AasRequestTask's signed
        // send uses the JSON body instead of these pairs.
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("platform", gameEvent.platform));
        params.add(new SimpleNameValuePair("udid", gameEvent.udid));
        params.add(new SimpleNameValuePair("aid", "" + gameEvent.aid));
        params.add(new SimpleNameValuePair("sdkuid", gameEvent.sdkUid));
        params.add(new SimpleNameValuePair("login_channel", gameEvent.loginChannel));
        params.add(new SimpleNameValuePair("hostid", "" + gameEvent.hostId));
        params.add(new SimpleNameValuePair("roleid", TextUtils.isEmpty(gameEvent.roleId) ? "0" : gameEvent.roleId));
        params.add(new SimpleNameValuePair("client_login_sn", gameEvent.loginSN));
        params.add(new SimpleNameValuePair("role_enter_sn", gameEvent.roleEnterSN));
        return params;
    }

    @Override
    protected Object parseResponseObject(Context context, JSONObject json) {
        return parseResponse(context, json);
    }

    @Override
    protected String buildSignHeader() {
        try {
            StringBuffer sb = new StringBuffer();
            if (method == 0) {
                sb.append("GET");
            } else if (1 == method) {
                sb.append("POST");
            }
            String url = getUrl();
            URL u = new URL(url);
            String host = u.getHost();
            try {
                String url_path = url.substring(url.indexOf(host) + host.length());
                int i = url_path.indexOf("/");
                url_path = i != 0 ? url_path.substring(i) : url_path;
                sb.append(url_path);
            } catch (Exception ignore) {
            }
            // The body is rebuilt here rather than taken from the request being sent, so it
            // matches the sent body only if buildBodyJson gives the same text. Example signed
            // string: "POST/check_enter{...}".
            sb.append(buildBodyJson().toString());
            Logger2.log("X-Client-Sign:" + sb.toString());
            return hmacSha256Hex(sb.toString().getBytes("utf-8"), AntiAddiction.getInstance().getApiKey().getBytes("utf-8"));
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {

        HashMap<String, String> headers = new HashMap<>();
        // JSON content type, unlike ClientQueryRequest's form type, because the body is sent as
        // raw JSON.
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("X-Client-Sign", buildSignHeader());
        try {
            String myModel = android.os.Build.MODEL;
            String mySdk = String.valueOf(Build.VERSION.SDK_INT);
            if (myModel.length() > 50) {
                myModel = WidgetUtils.substringRange(myModel, 0, 50);
            }
            headers.put("User-agent", " Anti-Addiction/1.0.0 " + "(" + myModel + ";" + mySdk + ")");

        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }
        return headers;
    }


    /**
     * An empty role id is sent as "0". A JSONException is logged and the fields written before it
     * are kept, so both the body and the signature may be partial.
     */
    public JSONObject buildBodyJson() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("platform", gameEvent.platform);
            jo.put("udid", gameEvent.udid);
            jo.put("aid", gameEvent.aid);
            jo.put("sdkuid", gameEvent.sdkUid);
            jo.put("login_channel", gameEvent.loginChannel);
            jo.put("hostid", gameEvent.hostId);
            jo.put("roleid", TextUtils.isEmpty(gameEvent.roleId) ? "0" : gameEvent.roleId);
            jo.put("client_login_sn", gameEvent.loginSN);
            jo.put("role_enter_sn", gameEvent.roleEnterSN);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return jo;
    }
}
