/*
 * Decides whether the SecurityChannel interceptor is installed and builds its first config.
 * securityChannelInterceptor asks fetchSecurityConfig for a JSON config and returns a configured
 * SecurityInterceptor, or null when no config comes back or its useSecurity flag is false.
 * fetchSecurityConfig first reads the preference marker that SecurityInterceptor.resetSecurity
 * writes when it turns the channel off, then asks ConfigQuery for the URLs to secure.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.Interceptor;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.ConfigResponseFromApp;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

public class SecurityChannelUtil {

    public static final String FUN_NAME = "SecurityChannel";

    private static boolean isSecurityEnabled(JsonObject src) {
        if (src == null)
            return false;
        return src.getAsJsonPrimitive(SecurityInterceptor.PROP_USE_SECURITY).getAsBoolean();
    }

    /**
     * Callers get null whenever the channel should stay off, and must add no interceptor in that
     * case.
     */
    public static Interceptor securityChannelInterceptor(Application application) {
        JsonObject config = fetchSecurityConfig(application);
        if (config == null) {
            return null;
        }
        if (!isSecurityEnabled(config)) {
            return null;
        }
        SecurityInterceptor interceptor = new SecurityInterceptor(application);
        interceptor.updateByConfig(config);
        return interceptor;
    }

    private static JsonObject fetchSecurityConfig(Application application) {
        if (!LogicUtil.canOnlyAppExecuteCode(application)) {
            return null;
        }
        // The marker is SDK_VERSION, a colon and a millisecond time. A marker starting with the
        // current version, 7.10.11, means this version already turned the channel off, so it stays
        // off.
        String scStatus = SharedPreferencesUtil.readString(application, "epaysdk_security_channel", "");
        if (!TextUtils.isEmpty(scStatus)) {
            if (scStatus.startsWith(SecurityInterceptor.SDK_VERSION)) {
                ExceptionUtil.uploadSentry("EP0136_P");
                return null;
            } else {
                // A marker left by another version is cleared, so this version tries the channel
                // again.
                SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", "");
            }
        }
        ConfigResponseFromApp configResponse = ConfigQuery.queryConfigFromApp(application, FUN_NAME);
        if (configResponse == null) {
            return null;
        }
        if (configResponse.securityUrls == null || configResponse.securityUrls.isEmpty()) {
            return null;
        }
        // The config has the shape SecurityInterceptor.applyConfig reads: a security array of URLs
        // and useSecurity set to true.
        JsonObject config = new JsonObject();
        JsonArray security = new JsonArray();
        for (String url : configResponse.securityUrls) {
            security.add(url);
        }
        config.add("security", security);
        config.addProperty(SecurityInterceptor.PROP_USE_SECURITY, true);
        return config;
    }
}
