/*
 * Holds the network-performance monitoring switch, read through ConfigQuery under
 * NEPNetPerformanceMonitorConfig. json parses the aos section into a package whitelist and an
 * SDK-version blacklist, and shouldMonitor combines the two. A config counts as enabled as soon as
 * json receives any non-null object.
 */
package app.diagnostics;

import android.content.Context;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetPerfConfig implements IConfigFromJson {

    private static NetPerfConfig instance;

    private boolean enabled;

    private List<String> pkgWhiteList;

    private List<String> sdkVersionBlackList;

    /**
     * Caches the instance only after json has marked it enabled. Until then, each call builds a
     * new object, queries again and returns that possibly empty result.
     */
    public static NetPerfConfig getInstance() {
        if (instance != null) {
            return instance;
        }
        NetPerfConfig cfg = new NetPerfConfig();
        ConfigQuery.getInstance().queryCfg("NEPNetPerformanceMonitorConfig", cfg);

        if (cfg.enabled) {
            instance = cfg;
        }
        return cfg;
    }

    public boolean shouldMonitor(Context context) {
        // Returns true only when the package is whitelisted, either directly or through a * entry,
        // and the fixed string android7.10.11 is not blacklisted. With no whitelist parsed it is
        // always false.
        return isPackageWhitelisted(context)
                && !isSdkVersionBlacklisted("android7.10.11");
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Set before looking for aos, so an object without that section still enables the
            // config but leaves both lists null.
            enabled = true;

            JSONObject aos = jsonObject.optJSONObject("aos");
            if (aos != null) {
                JSONArray pkgWhiteListJA = aos.optJSONArray("pkgWhiteList");
                if (pkgWhiteListJA != null) {
                    pkgWhiteList = new ArrayList<>();
                    for (int i = 0; i < pkgWhiteListJA.length(); i++) {
                        pkgWhiteList.add(pkgWhiteListJA.optString(i));
                    }
                }

                JSONArray sdkVersionBlackListJA = aos.optJSONArray("sdkVersionBlackList");
                if (sdkVersionBlackListJA != null) {
                    sdkVersionBlackList = new ArrayList<>();
                    for (int i = 0; i < sdkVersionBlackListJA.length(); i++) {
                        sdkVersionBlackList.add(sdkVersionBlackListJA.optString(i));
                    }
                }
            }
        }
        return this;
    }


    private boolean isPackageWhitelisted(Context context) {
        return context != null && pkgWhiteList != null &&
                (pkgWhiteList.contains("*") || pkgWhiteList.contains(context.getPackageName()));
    }

    private boolean isSdkVersionBlacklisted(String version) {
        return sdkVersionBlackList != null && version != null && sdkVersionBlackList.contains(version);
    }
}
