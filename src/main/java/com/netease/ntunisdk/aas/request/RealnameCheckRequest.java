/*
 * Asks the server whether a user must register a real name, with a GET to /is_need_realname. The
 * query carries the device id, SDK user id, login channel and platform. After checkResponse, the
 * reply is read into a RealnameResult. Unlike the config request, it changes no shared state.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class RealnameCheckRequest extends AasRequest {
  public RealnameCheckRequest(String serverDomain, String gameId, String udid, String sdkUid, String loginChannel, String channel) {
    super(serverDomain, gameId, buildRealnameUrl("/is_need_realname", udid, sdkUid, loginChannel, channel));
  }

  /**
   * Static so the query can be built before the super call. If buildQuery throws, the path goes
   * out without a query. The channel argument is sent as platform.
   */
  private static String buildRealnameUrl(String url, String udid, String sdkUid, String loginChannel, String channel) {
    try {
      ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
      list.add(new KeyValuePair("udid", udid));
      list.add(new KeyValuePair("sdkuid", sdkUid));
      list.add(new KeyValuePair("login_channel", loginChannel));
      list.add(new KeyValuePair("platform", channel));
      url += "?" + AasUtils.buildQuery(list);
    } catch (Exception e) {
      AasLog.logException(e);
    }
    return url;
  }

  @Override
  public final Object parseResponse(UrlResponse response) {
    return parseRealnameResult(response);
  }

  @Override
  public final UrlMethod getMethod() {
    return UrlMethod.GET;
  }

  private static RealnameResult parseRealnameResult(UrlResponse response) {
    checkResponse(response);

    RealnameResult result = new RealnameResult();
    try {
      String contentStr = new String(response.content);
      JSONObject json = new JSONObject(contentStr);
      // Absent keys give 0, false or an empty string. A body that is not JSON is logged, and the
      // partly filled result is returned instead of an error.
      result.code = json.optInt("code");
      result.subcode = json.optInt("subcode");
      result.forceRealname = json.optBoolean("force_realname");
      result.msg = json.optString("msg");
    } catch (Exception e) {
      AasLog.logException(e);
    }
    return result;
  }

  @Override
  public final HashMap<String, String> createHeaders() {
    HashMap<String, String> headers = new HashMap<String, String>();
    addUserAgent(headers);
    headers.put("Content-type", "application/x-www-form-urlencoded");
    headers.put("Accept", "application/json");
    return headers;
  }
}
