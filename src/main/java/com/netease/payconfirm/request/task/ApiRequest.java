/*
 * Base class for one API call. A subclass fixes the HTTP method and path in the constructor,
 * supplies its form parameters through buildParams, and may override parseJson to build the
 * payload. The base class adds the shared request headers and the full URL. It also turns the raw
 * HTTP body into an ApiResult. parseResponse treats a JSON object whose code is 0 or missing as
 * success, records any other code with its reason, and maps parse failures to the fixed codes 1, 2
 * and 9.
 */
package com.netease.payconfirm.request.task;

import android.os.Build;

import com.netease.payconfirm.ApiHost;
import com.netease.payconfirm.Config;
import com.netease.payconfirm.util.PayStrings;
import com.netease.payconfirm.widget.log.Logger;
import com.netease.payconfirm.widget.net.NetworkClient;
import com.netease.payconfirm.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ApiRequest<Response> {

    protected int method;
    protected String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Accept-Language comes from the default locale in lower case. For example, en_US gives
     * "en-us". It falls back to "zh-cn" when the language or the country is blank, so a locale
     * with language "fr" and no country sends "zh-cn".
     */
    public static HashMap<String, String> defaultHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        String lang = "zh-cn";
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (language != null && country != null) {
                language = language.trim().toLowerCase();
                country = country.trim().toLowerCase();
                if (!(language.equals("") || country.equals(""))) {
                    lang = language + "-" + country;
                }
            }
        }
        headers.put("Accept-Language", lang);
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The raw offset in milliseconds divided by 1000 gives seconds, so UTC+8 sends "28800". A
        // raw offset excludes daylight saving.
        headers.put("X-Mpay-Timestamp", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));

        // Any failure while building the detailed User-agent leaves the fixed fallback string in
        // its place.
        try {
            final String deviceModel = Build.MODEL;
            final String sysVersion = String.valueOf(Build.VERSION.SDK_INT);
            final String userAgentSuffix = Config.getInstance().getAppInfo().packageName + "/" + Config.getInstance().getAppInfo().versionCode;
            // The device model is cut to its first 50 characters, so a 60-character model
            // contributes only 50.
            final String userAgent = userAgentSuffix + " NeteasePushManage/a1.2.1 " + "(" + ((deviceModel.length() > 50) ? deviceModel.substring(0, 50) : deviceModel) + ";" + sysVersion + ")";
            headers.put("User-agent", userAgent);
        } catch (Exception e) {
            headers.put("User-agent", "NeteasePushManage/a1.2.1");
        }

        return headers;
    }

    protected abstract ArrayList<NameValuePair> buildParams();

    /**
     * Defaults to false. RequestFetcher reads this only when Config is not ready.
     */
    protected boolean isAuthRequired() {
        return false;
    }

    protected final String getUrl() {
        // The path is appended as given, with no separator inserted.
        return ApiHost.hostUrl + this.path;
    }

    public final int getMethod() {
        return this.method;
    }

    /**
     * Calls buildParams each time, so parameters are rebuilt on every call.
     */
    public final ArrayList<NameValuePair> getRequestParams() {
        return this.buildParams();
    }

    public final ApiResult<Response> parseResponse(NetworkClient.HttpResult result) {
        ApiResult<Response> ret = new ApiResult<>();
        try {
            // The body bytes are decoded with the platform default charset. A body that is a JSON
            // array or string fails the cast and becomes error 1.
            JSONObject json = (JSONObject) (new JSONTokener(new String(result.body))).nextValue();
            // A missing code counts as 0, so a reply without one is a success.
            int code = json.optInt("code", 0);
            if (code == 0) {
                Response data = this.parseJson(json);
                ret.success = true;
                ret.data = data;
                return ret;
            } else {
                // A missing reason becomes an empty string.
                String reason = json.optString("reason", "");
                ret.setError(code, reason);
                return ret;
            }
        } catch (ClassCastException e) {
            ret.setError(1, PayStrings.genericErrorMessage());
            return ret;
        } catch (JSONException e) {
            ret.setError(2, PayStrings.genericErrorMessage());
            Logger.error(e);
            return ret;
        } catch (Exception e) {
            // Any other failure becomes code 9, including a null result and non-JSON exceptions
            // thrown from parseJson.
            ret.setError(9, PayStrings.genericErrorMessage());
            Logger.error(e);
            return ret;
        }
    }

    @SuppressWarnings("unchecked")
    protected Response parseJson(JSONObject json) throws JSONException {
        // The default returns null, so a successful result carries null data unless a subclass
        // overrides this.
        return null;
    }

}
