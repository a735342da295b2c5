/*
 * Shared logic for the POST requests that report a game event. The event's identifiers go into a
 * JSON body. The reply is parsed into an AASTimingResult holding server time, online-time limits
 * and totals, the curfew window, messages and the next timing time. The rm field is reduced to a
 * prompt level by parseRiskLevel, so subclasses only supply the path and the method.
 */
package com.netease.ntunisdk.aas.request;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.GameEventType;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnterRequest extends AasRequest {
  protected GameEvent event;

  public EnterRequest(String serverDomain, String gameId, String path, GameEvent event) {
    super(serverDomain, gameId, path);
    this.event = event;
  }

  @Override
  public Object parseResponse(UrlResponse response) {
    return parseEnterResult(response);
  }

  @Override
  public JSONObject createJSONData() {
    JSONObject data = new JSONObject();
    try {
      data.put("platform", event.platform);
      data.put("udid", event.udid);
      data.put("aid", event.aid);
      data.put("sdkuid", event.sdkUid);
      data.put("login_channel", event.loginChannel);
      data.put("hostid", event.hostId);
      // An empty or null role id is sent as "0".
      data.put("roleid", TextUtils.isEmpty(event.roleId) ? "0" : event.roleId);
      data.put("client_login_sn", event.loginSN);
      data.put("role_enter_sn", event.roleEnterSN);
    } catch (JSONException e) {
      AasLog.logException(e);
    }
    return data;
  }

  private AASTimingResult parseEnterResult(UrlResponse response) {
    checkResponse(response);
    AASTimingResult result = new AASTimingResult();
    try {
      // Missing keys fall back to optInt's 0 and optString's empty string rather than failing.
      String contentStr = new String(response.content);
      JSONObject json = new JSONObject(contentStr);
      result.timeStamp = json.optInt("server_now");
      result.code = json.optInt("code");
      result.subcode = json.optInt("subcode");
      result.status = json.optString("status");
      result.roleEnterSN = json.optString("role_enter_sn");
      result.timeLimit = json.optInt("online_time_limit");
      result.onlineTimeSum = json.optInt("online_time_sum");
      result.leftTime = json.optInt("online_time_left");
      result.countdownMessage = json.optString("online_msg");
      result.tipMessage = json.optString("msg_tip");
      result.message = json.optString("msg");
      result.warning = json.optString("warning");
      result.curfewStartTime = json.optString("curfew_start_time");
      result.curfewEndTime = json.optString("curfew_end_time");
      result.dateType = json.optInt("date_type");
      result.nextTimingTime = json.optInt("next_timing_time");

      result.promptType = parseRiskLevel(json.optString("rm"));
    } catch (JSONException e) {
      AasLog.logException(e);
      if (GameEventType.CHECK_ENTER == event.type) {
        result.promptType = 3;
      }
    }

    return result;
  }

  // Maps the first one or two characters of the "rm" value to a level from 0 to 4; 3 is the default
  private static int parseRiskLevel(String riskMetric) {
    // Traces: "05" gives 0 and "10" gives 0. "11" to "13" and "19" give 1, and "14" gives 2. "15",
    // "1x" or a lone "1" give 3, because metric stays -1 or falls outside the listed values. "20"
    // gives 4, while "21" or a lone "2" give 3. Any other first character keeps 3.
    int riskLevel = 3;
    if (!TextUtils.isEmpty(riskMetric)) {
      String riskMetricTag = riskMetric.substring(0, 1);
      if ("0".equals(riskMetricTag)) {
        riskLevel = 0;
      } else if ("1".equals(riskMetricTag)) {
        int metric = -1;
        try {
          // A one-character value throws IndexOutOfBoundsException and a non-digit throws
          // NumberFormatException; both are logged and leave metric at -1.
          metric = Integer.valueOf(riskMetric.substring(1, 2));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
          AasLog.logException(e);
        } catch (Exception e) {
          AasLog.logException(e);
        }
        if (0 == metric) {
          riskLevel = 0;
        } else {
          if (metric > 0 && metric <= 3) {
            riskLevel = 1;
          } else if (9 == metric) {
            riskLevel = 1;
          } else if (4 == metric) {
            riskLevel = 2;
          } else {
            riskLevel = 3;
          }
        }
      } else if ("2".equals(riskMetricTag)) {
        String value;
        try {
          value = riskMetric.substring(1, 2);
        } catch (Exception e) {
          AasLog.logException(e);
          value = "";
        }
        if ("0".equals(value)) {
          riskLevel = 4;
        }
      }
    }
    return riskLevel;
  }

  @Override
  public HashMap<String, String> createHeaders() {
    HashMap<String, String> headers = new HashMap<String, String>();
    addUserAgent(headers);
    // Unlike the GET requests, this body is JSON.
    headers.put("Content-type", "application/json");
    headers.put("Accept", "application/json");
    return headers;
  }
}
