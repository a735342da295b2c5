/*
 * Holds common payment settings from the server as public fields, written by save and restored by
 * load as string entries under snake_case keys. Getters turn raw values into ready forms: polling
 * intervals and timeouts in milliseconds with fallbacks, one-pass entries, the deposit point list
 * and country-code pairs. isVersionMatch decides whether a stored copy is current by checking both
 * the server version and a fixed structure version. The policy JSON fields and the static
 * extraPoint are not written by save or read by load, so they live only in memory.
 */
package com.netease.mpay.config.model;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfig extends BaseRecord {

    /**
     * Selects which interval and timeout pair getPollingInterval and getPollingTimeout read.
     */
    public enum ResultType {
        PAY_RESULT, // 普通充值支付结果
        MCARD_PAY_RESULT, // 一卡通充值支付结果
        QR_CODE_PAY_RESULT // 二维码充值支付结果
    }

    // 配置信息的版本号
    public long version = 0;
    // 内部存放的数据结构版本号
    public long structVersion = 0;
    public ArrayList<String> uppayPackages = new ArrayList<>();
    // 外部打开的网页地址前缀
    public ArrayList<String> externalUrlWhiteList = new ArrayList<>();
    // 可调用JS桥的网页地址前缀
    public ArrayList<String> jsWhiteList = new ArrayList<>();
    // 网络检查请求数
    public int netTestLimitTime = 3;
    // 网络检查间隔，单位：ms
    public long netTestLimitInterval = 1000*60*10;

    public String serviceMailbox = "";
    // the mailbox server
    public String host = "";
    /** Where TicketRequest and ServiceUrlRequest post their ticket (whole URLs). */
    public String ticketUrl = "";
    public String serviceUrl = "";
    public String serviceUrsFindPwd = "";
    public String serviceUrsAppeal = "";
    public String serviceYdAppeal = "";

    // 服务协议
    public String serviceYdRegAgreement = "";
    public String serviceYdPrivacyAgreement = "";
    public String servicePrivacyAgreement = "";

    /**
     * load passes an empty JSONObject as the fallback when the key is missing.
     */
    public JSONObject escapeDictionary = null;
    // 支付结果查询间隔，单位：s
    public long pollingInterval = 0;
    // 支付结果查询超时，单位：s
    public long pollingTimeout = 0;
    /**
     * Per-type polling values in seconds, like pollingInterval and pollingTimeout. The getters
     * multiply them by 1000, and a value of 0 or less selects the default.
     */
    public long pollingIntervalOfPayResult = 0;
    public long pollingTimeoutOfPayResult = 0;
    public long pollingIntervalOfMcardResult = 0;
    public long pollingTimeoutOfMcardResult = 0;

    // 最近用过账户显示数量
    public int recentAccounts = 0;
    // 二维码记忆时长
    public String qrcodeRemember = null;
    // 相关规则摘要
    public String rulesSummary = null;
    // 相关规则详细
    public String rulesDetail = null;
    // 充值规则
    public String rulesDeposit = null;
    // 支出规则
    public String rulesPayment = null;
    // 国际区号
    public JSONArray aasCountryCodes = null;
    // 充值json
    public JSONObject depositJson = null;
    
    /**
     * Maps each key to an object with "title" and "url" strings, read by getOnePassEntry. load
     * falls back to an empty object.
     */
    public JSONObject onePass = null;

    // 确认归属地挽留说明
    public String ownershipConfirm = null;
    // 海外用户身份证校验说明
    public String overseaConfirm = null;
    // 无效实名规则文案头
    public String invalidRealnameRuleHeader = null;
    /** The server's policy settings, as sent. */
    public JSONObject payPolicy = null;
    public JSONObject loginPolicy = null;
    public JSONObject bindPolicy = null;
    public JSONObject verifyPolicy = null;
    public JSONObject guestPolicy = null;
    public JSONObject updatePolicy = null;
    public JSONObject uploadPolicy = null;
    public JSONObject reportPolicy = null;
    public JSONObject webPolicy = null;
    public JSONObject cachePolicy = null;
    public JSONObject retryPolicy = null;
    public JSONObject logPolicy = null;
    public JSONObject sharePolicy = null;
    public JSONObject pushPolicy = null;
    public JSONObject feedbackPolicy = null;
    public JSONObject securityPolicy = null;
    public JSONObject accountPolicy = null;
    public JSONObject displayPolicy = null;
    /**
     * load reads these three with getString and gives no fallback, unlike the service strings,
     * which fall back to an empty string.
     */
    public String aasTipBefore = null;
    public String aasTipAfter = null;
    public String unRealnameText = null;

    /**
     * A title and url pair that getOnePassEntry builds from one onePass entry.
     */
    public static class EntryInfo {
        public String title;
        public String url;
    }

    // 大于0时追加到充值点数列表末尾
    public static Integer extraPoint = null;

    /**
     * Picks the seconds value for the result type and converts it to milliseconds. For example,
     * pollingIntervalOfPayResult 3 gives 3000, and 0 or a negative value gives the 2000 ms
     * default. QR code results use the general pollingInterval.
     */
    public long getPollingInterval(ResultType type) {
        long interval = 0;
        switch (type) {
            case PAY_RESULT:
                interval = pollingIntervalOfPayResult;
                break;
            case MCARD_PAY_RESULT:
                interval = pollingIntervalOfMcardResult;
                break;
            case QR_CODE_PAY_RESULT:
                interval = pollingInterval;
                break;
        }
        return interval > 0 ? interval * 1000 : 2000;
    }

    /**
     * Returns null when onePass is null, because the NullPointerException is caught. It also
     * returns null when the key, title or url is missing, because getJSONObject and getString
     * throw JSONException in those cases.
     */
    public EntryInfo getOnePassEntry(String key) {
        EntryInfo entry = null;
        try {
            JSONObject info = onePass.getJSONObject(key);
            entry = new EntryInfo();
            entry.title = info.getString("title");
            entry.url = info.getString("url");
        } catch (NullPointerException | JSONException e) {
            Logger2.logException(e);
            // Reset so that an entry with a title but no url is never returned.
            entry = null;
        }
        return entry;
    }

    /**
     * Writes each persisted field under its snake_case key. The keys must match those read in
     * load, or the values are lost on reload.
     */
    @Override
    void save(HashMap<String, String> map) {
        putLong(map, "version", version);
        putLong(map, "struct_version", structVersion);
        putList(map, "uppay_package",uppayPackages,ListKind.DEFAULT);
        putList(map, "external_url_white_list", externalUrlWhiteList, ListKind.DEFAULT);
        putList(map, "js_white_list", jsWhiteList, ListKind.DEFAULT);
        putInt(map, "net_test_limit_time", netTestLimitTime);
        putLong(map, "net_test_limit_interval", netTestLimitInterval);

        putString(map, "aas_tip_before", aasTipBefore);
        putString(map, "aas_tip_after", aasTipAfter);
        putString(map, "un_realname_text", unRealnameText);
        putString(map, "service_mailbox", serviceMailbox);
        putString(map, "host", host);
        putString(map, "ticket_url", ticketUrl);
        putString(map, "service_url", serviceUrl);
        putString(map, "service_urs_find_pwd", serviceUrsFindPwd);
        putString(map, "service_urs_appeal", serviceUrsAppeal);
        putString(map, "service_yd_appeal", serviceYdAppeal);
        putString(map, "service_yd_reg_agreement", serviceYdRegAgreement);
        putString(map, "service_yd_privacy_agreement", serviceYdPrivacyAgreement);
        putString(map, "service_privacy_agreement", servicePrivacyAgreement);
        putJsonObject(map, "escape_dictionary", escapeDictionary);
        putLong(map, "polling_interval", pollingInterval);
        putLong(map, "polling_timeout", pollingTimeout);
        putLong(map, "polling_interval_of_mcard_result", pollingIntervalOfMcardResult);
        putLong(map, "polling_timeout_of_mcard_result", pollingTimeoutOfMcardResult);
        putLong(map, "polling_interval_of_pay_result", pollingIntervalOfPayResult);
        putLong(map, "polling_timeout_of_pay_result", pollingTimeoutOfPayResult);
        putInt(map, "recent_accounts", recentAccounts);
        putString(map, "qrcode_remember", qrcodeRemember);
        putString(map, "rules_summary", rulesSummary);
        putString(map, "rules_detail", rulesDetail);
        putString(map, "rules_deposit", rulesDeposit);
        putString(map, "rules_payment", rulesPayment);
        putJsonArray(map, "aas_country_codes", aasCountryCodes);
        putJsonObject(map, "deposit_json", depositJson);
        putJsonObject(map, "one_pass", onePass);
        putString(map, "ownership_confirm", ownershipConfirm);
        putString(map, "oversea_confirm", overseaConfirm);
        putString(map, "invalid_realname_rule_header", invalidRealnameRuleHeader);
    }

    /**
     * Most fields fall back to fixed defaults. struct_version, recent_accounts and qrcode_remember
     * instead fall back to the field's current value, so a missing key keeps whatever was set
     * before load. The netTestLimitInterval default 600000 equals the initializer 1000*60*10.
     */
    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        version = optLong(map, "version", 0L);
        structVersion = optLong(map, "struct_version", structVersion);
        uppayPackages = getStringList(map,"uppay_package",ListKind.DEFAULT);
        externalUrlWhiteList = getStringList(map, "external_url_white_list", ListKind.DEFAULT);
        jsWhiteList = getStringList(map, "js_white_list", ListKind.DEFAULT);
        netTestLimitTime = optInt(map, "net_test_limit_time", 3);
        netTestLimitInterval = optLong(map, "net_test_limit_interval", 600000L);

        aasTipBefore = getString(map, "aas_tip_before");
        aasTipAfter = getString(map, "aas_tip_after");
        unRealnameText = getString(map, "un_realname_text");
        serviceMailbox = optString(map, "service_mailbox", "");
        host = optString(map, "host", "");
        ticketUrl = optString(map, "ticket_url", "");
        serviceUrl = optString(map, "service_url", "");
        serviceUrsFindPwd = optString(map, "service_urs_find_pwd", "");
        serviceUrsAppeal = optString(map, "service_urs_appeal", "");
        serviceYdAppeal = optString(map, "service_yd_appeal", "");
        serviceYdRegAgreement = optString(map, "service_yd_reg_agreement", "");
        serviceYdPrivacyAgreement = optString(map, "service_yd_privacy_agreement", "");
        servicePrivacyAgreement = optString(map, "service_privacy_agreement", "");
        pollingInterval = optLong(map, "polling_interval", 0L);
        pollingTimeout = optLong(map, "polling_timeout", 0L);
        pollingIntervalOfMcardResult = optLong(map, "polling_interval_of_mcard_result", 0L);
        pollingTimeoutOfMcardResult = optLong(map, "polling_timeout_of_mcard_result", 0L);
        pollingIntervalOfPayResult = optLong(map, "polling_interval_of_pay_result", 0L);
        pollingTimeoutOfPayResult = optLong(map, "polling_timeout_of_pay_result", 0L);
        escapeDictionary = optJsonObject(map, "escape_dictionary", new JSONObject());
        recentAccounts = optInt(map, "recent_accounts", recentAccounts);
        qrcodeRemember = optString(map, "qrcode_remember", qrcodeRemember);
        rulesSummary = optString(map, "rules_summary", "");
        rulesDetail = optString(map, "rules_detail", "");
        rulesDeposit = optString(map, "rules_deposit", "");
        rulesPayment = optString(map, "rules_payment", "");
        aasCountryCodes = optJsonArray(map, "aas_country_codes", new JSONArray());
        depositJson = optJsonObject(map, "deposit_json", new JSONObject());
        onePass = optJsonObject(map, "one_pass", new JSONObject());
        ownershipConfirm = optString(map, "ownership_confirm", "");
        overseaConfirm = optString(map, "oversea_confirm", "");
        invalidRealnameRuleHeader = optString(map, "invalid_realname_rule_header", "");
    }


    public boolean isEcardEnabled() {
        // optBoolean yields false for a missing key, so this is true only when "ecard_enabled" is
        // present and true.
        return depositJson != null && depositJson.optBoolean("ecard_enabled");
    }

    /**
     * Both conditions must hold: the server's version equals the stored version, and structVersion
     * is 9. A stored copy with any other structVersion never matches, whatever its version.
     */
    public boolean isVersionMatch(long versionFromConfig) {
        Logger2.log("versionFromConfig: "+versionFromConfig+", localCommonConfigVersion: "+version);
        return versionFromConfig == version && 9L == structVersion;
    }

    /**
     * Uses the same selection as getPollingInterval and turns seconds into milliseconds: 30 gives
     * 30000, and 0 or less gives 60*60*1000 = 3600000 ms.
     */
    public long getPollingTimeout(ResultType type) {
        long timeout = 0;
        switch (type) {
            case PAY_RESULT:
                timeout = pollingTimeoutOfPayResult;
                break;
            case MCARD_PAY_RESULT:
                timeout = pollingTimeoutOfMcardResult;
                break;
            case QR_CODE_PAY_RESULT:
                timeout = pollingTimeout;
                break;
        }
        return timeout > 0 ? timeout * 1000 : 60 * 60 *1000;
    }

    /**
     * Reads depositJson's "point_list" as ints and appends the static extraPoint when it is
     * positive. For example, [6, 30] with extraPoint 98 yields [6, 30, 98]. Returns null when
     * depositJson or the list is missing or empty, or when an element can't be read as an int.
     */
    public int[] getPointList() {
        JSONArray points = null !=depositJson ? depositJson.optJSONArray("point_list") : null;
        int len = (null != points) ? points.length() : 0;
        if (len > 0) {
            try {
                boolean hasExtra = extraPoint != null && extraPoint > 0;
                // One extra slot holds extraPoint at index len.
                int[] list = hasExtra?new int[len+1]:new int[len];
                for (int i = 0; i < len; i++) {
                    list[i] = points.getInt(i);
                }
                if (hasExtra) {
                    list[len] = extraPoint;
                }
                return list;
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
        return null;
    }

    /**
     * Rows with exactly two items become a StringPair of their string forms; for example, [86,
     * "CN"] gives key "86" and value "CN". Rows of other lengths are skipped. An element that is
     * not an array throws ClassCastException, which the generic handler catches, so the whole
     * result becomes null. Null is also returned when aasCountryCodes is null.
     */
    public ArrayList<StringPair> getAasCountryCodes() {
        if (aasCountryCodes != null) {
            try {
                ArrayList<StringPair> ret = new ArrayList<>();
                for (int i = 0; i < aasCountryCodes.length(); i++) {
                    JSONArray row = (JSONArray) aasCountryCodes.get(i);
                    if (row != null && row.length() == 2) {
                        StringPair pair = new StringPair();
                        pair.key = String.valueOf(row.get(0));
                        pair.value = String.valueOf(row.get(1));
                        ret.add(pair);
                    }
                }
                return ret;
            } catch (JSONException e) {
                Logger2.logException(e);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return null;
    }
}
