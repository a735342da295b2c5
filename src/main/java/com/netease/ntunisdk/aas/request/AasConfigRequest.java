/*
 * Fetches the anti-addiction display settings with a GET to /get_sdk_aas_config. The game id,
 * channels and SDK version go in a query string that is built before the base constructor runs.
 * The response passes checkResponse, and then its code and subcode are copied into an
 * AasConfigResult. Only when code is 200 are the switch and rule fields read and handed to the
 * AntiAddiction singleton's config through setAasMode, so a successful parse also changes shared
 * state.
 */
package com.netease.ntunisdk.aas.request;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class AasConfigRequest extends AasRequest {
  public AasConfigRequest(String serverDomain, String gameId, String loginChannel, String appChannel, String sdkVersion, String channel) {
    super(serverDomain, gameId, buildConfigUrl("/get_sdk_aas_config", gameId, loginChannel, appChannel, sdkVersion, channel));
  }

  /**
   * Static so it can run inside the super call. The query is appended only if buildQuery returns;
   * on an exception the bare path comes back and the request goes out without parameters. The
   * channel argument is sent under the key platform.
   */
  private static String buildConfigUrl(String url, String gameId, String loginChannel, String appChannel, String sdkVersion, String channel) {
    try {
      ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
      list.add(new KeyValuePair("gameid", gameId));
      list.add(new KeyValuePair("login_channel", loginChannel));
      list.add(new KeyValuePair("app_channel", appChannel));
      list.add(new KeyValuePair("platform", channel));
      list.add(new KeyValuePair("sdk_version", sdkVersion));
      url += "?" + AasUtils.buildQuery(list);
    } catch (Exception e) {
      AasLog.logException(e);
    }
    return url;
  }

  @Override
  public final Object parseResponse(UrlResponse response) {
    return parseConfig(response);
  }

  @Override
  public final UrlMethod getMethod() {
    return UrlMethod.GET;
  }

  private static AasConfigResult parseConfig(UrlResponse response) {
    checkResponse(response);

    AasConfigResult result = new AasConfigResult();
    try {
      String contentStr = new String(response.content);
      JSONObject json = new JSONObject(contentStr);
      result.code = json.optInt("code");
      result.subcode = json.optInt("subcode");
      if (result.code == 200) {
        // getJSONObject throws if config is absent, and a missing aas_switch or aas object makes
        // the next read throw. Either way the catch returns a result with only code and subcode
        // set, and setAasMode is never reached.
        JSONObject configJson = json.getJSONObject("config");
        JSONObject switchJson = configJson.optJSONObject("aas_switch");
        int showTime = switchJson.optInt("show_countdown");
        int showDetail = switchJson.optInt("show_detail");
        JSONObject rulesJson = configJson.optJSONObject("aas");
        String rulesDetail = rulesJson.optString("rules_detail");
        String invalidRealnameRuleHeader = rulesJson.optString("invalid_realname_rule_header");
        // A flag is on only when its value is exactly 2: show_countdown 2 gives true, while 1, 0
        // or a missing key (optInt yields 0) give false.
        boolean countdownResult = 2 == showTime;
        boolean detailResult = 2 == showDetail;
        result.showCountdown = countdownResult;
        result.showDetail = detailResult;
        result.rulesDetail = rulesDetail;
        result.invalidRealnameHeader = invalidRealnameRuleHeader;
        // Runs only after every field has been read, so a failure earlier in the block leaves the
        // shared config unchanged.
        AntiAddiction.getInstance().getConfig().setAasMode(countdownResult, detailResult, invalidRealnameRuleHeader, rulesDetail);
      }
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
