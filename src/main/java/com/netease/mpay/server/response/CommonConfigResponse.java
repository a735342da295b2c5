/*
 * Turns the common-config JSON object into typed fields in one pass of the constructor. Missing
 * numbers read as zero, missing string arrays leave their lists empty, missing objects and arrays
 * stay null, and texts fall back to either null or "" depending on the field. The private addAll
 * helper copies each string array into its list. Nothing is validated, so callers must check for
 * zero and null themselves.
 */
package com.netease.mpay.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK-wide settings of the common-config answer.
 */
public class CommonConfigResponse extends BaseResponse {
    public long version;
    /**
     * The three string lists are created along with the object, so they are never null, even when
     * the reply lacks them.
     */
    public ArrayList<String> uppayPackages = new ArrayList<String>();
    public ArrayList<String> externalUrlWhiteList = new ArrayList<String>();
    public ArrayList<String> jsWhiteList = new ArrayList<String>();
    public int netTestLimitTime;
    public long netTestLimitInterval;
    public long pollingInterval;
    public long pollingTimeout;
    public long pollingIntervalOfPayResult;
    public long pollingTimeoutOfPayResult;
    public long pollingIntervalOfMcardResult;
    public long pollingTimeoutOfMcardResult;
    public int recentAccounts;
    public JSONObject onePass;
    public String aasTipBefore;
    public String aasTipAfter;
    public String unRealnameText;
    /** Real-name pages: the ID regions offered ([code, name] rows), the confirm page's and the about page's texts. */
    public JSONArray aasCountryCodes;
    public String ownershipConfirm;
    public String overseaConfirm;
    public String host;
    public String ticketUrl;
    public String serviceUrl;
    public JSONObject payPolicy;
    /** The top-up settings: amounts offered (point_list), e-card switch. */
    public JSONObject depositJson;
    public JSONObject loginPolicy;
    public JSONObject bindPolicy;
    public JSONObject verifyPolicy;
    public JSONObject guestPolicy;
    public JSONObject updatePolicy;
    public JSONObject uploadPolicy;
    public JSONObject reportPolicy;
    public JSONObject webPolicy;
    public JSONObject cachePolicy;
    public JSONObject retryPolicy;
    public JSONObject logPolicy;
    public JSONObject sharePolicy;
    public JSONObject pushPolicy;
    public JSONObject feedbackPolicy;
    public JSONObject securityPolicy;
    public JSONObject accountPolicy;
    public JSONObject displayPolicy;

    public CommonConfigResponse(JSONObject json) {
        // optLong gives 0 when "version" is absent or not a number, so a version of 0 means none
        // usable was sent.
        version = json.optLong("version");
        addAll(uppayPackages, json.optJSONArray("uppay_packages"));
        addAll(externalUrlWhiteList, json.optJSONArray("external_url_white_list"));
        addAll(jsWhiteList, json.optJSONArray("js_white_list"));
        // Zero here, as for each polling interval and timeout below, means the key was missing or
        // unreadable; no other default is substituted.
        netTestLimitTime = json.optInt("net_test_limit_time");
        netTestLimitInterval = json.optLong("net_test_limit_interval");
        pollingInterval = json.optLong("polling_interval");
        pollingTimeout = json.optLong("polling_timeout");
        pollingIntervalOfPayResult = json.optLong("polling_interval_of_pay_result");
        pollingTimeoutOfPayResult = json.optLong("polling_timeout_of_pay_result");
        pollingIntervalOfMcardResult = json.optLong("polling_interval_of_mcard_result");
        pollingTimeoutOfMcardResult = json.optLong("polling_timeout_of_mcard_result");
        recentAccounts = json.optInt("recent_accounts");
        // optJSONObject yields null when the key is missing or holds something other than an
        // object, and the same holds for every policy object read below.
        onePass = json.optJSONObject("one_pass");
        // The tip texts and the un-realname text default to null, while the confirm texts, host
        // and URLs default to "". Code testing for "not sent" must therefore check null for the
        // first group and empty for the second.
        aasTipBefore = json.optString("aas_tip_before", null);
        aasTipAfter = json.optString("aas_tip_after", null);
        unRealnameText = json.optString("un_realname_text", null);
        aasCountryCodes = json.optJSONArray("aas_country_codes");
        ownershipConfirm = json.optString("ownership_confirm", "");
        overseaConfirm = json.optString("oversea_confirm", "");
        host = json.optString("host", "");
        ticketUrl = json.optString("ticket_url", "");
        serviceUrl = json.optString("service_url", "");
        payPolicy = json.optJSONObject("pay_policy");
        depositJson = json.optJSONObject("deposit");
        loginPolicy = json.optJSONObject("login_policy");
        bindPolicy = json.optJSONObject("bind_policy");
        verifyPolicy = json.optJSONObject("verify_policy");
        guestPolicy = json.optJSONObject("guest_policy");
        updatePolicy = json.optJSONObject("update_policy");
        uploadPolicy = json.optJSONObject("upload_policy");
        reportPolicy = json.optJSONObject("report_policy");
        webPolicy = json.optJSONObject("web_policy");
        cachePolicy = json.optJSONObject("cache_policy");
        retryPolicy = json.optJSONObject("retry_policy");
        logPolicy = json.optJSONObject("log_policy");
        sharePolicy = json.optJSONObject("share_policy");
        pushPolicy = json.optJSONObject("push_policy");
        feedbackPolicy = json.optJSONObject("feedback_policy");
        securityPolicy = json.optJSONObject("security_policy");
        accountPolicy = json.optJSONObject("account_policy");
        displayPolicy = json.optJSONObject("display_policy");
    }

    /**
     * Appends each entry of values to list in order, keeping whatever the list already holds. A
     * null array adds nothing, and a non-string entry is added in its text form, e.g. the number 5
     * as "5".
     */
    private static void addAll(ArrayList<String> list, JSONArray values) {
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                list.add(values.optString(i));
            }
        }
    }
}
