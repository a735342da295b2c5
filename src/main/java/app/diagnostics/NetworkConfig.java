/*
 * Holds the loading-dialog delay settings, read through ConfigQuery under
 * NEPLoadingDialogOptimizeConfig. json parses the AOS section into a URL whitelist, allowed
 * network types, a delay and speed figures. resolveDelay returns the delay only when the URL and
 * the current network type are allowed and HttpClient reports a high-speed network; otherwise it
 * returns 0.
 */
package app.diagnostics;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.IConfigFromJson;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkConfig implements IConfigFromJson {

    private static NetworkConfig instance;

    private boolean loaded;

    private long delay;

    /**
     * Keeps the value 3 only while no AOS section has been parsed. Once one is, optInt replaces it
     * and yields 0 when the key is missing.
     */
    private int referenceDataSize = 3;

    private long minNetworkSpeed;

    private List<String> urlWhiteList;

    private List<String> networkTypes;

    /**
     * Follows the same caching rule as NetPerfConfig: the instance is kept only after json has set
     * loaded.
     */
    public static NetworkConfig getInstance() {
        if (instance != null) {
            return instance;
        }
        NetworkConfig cfg = new NetworkConfig();
        ConfigQuery.getInstance().queryCfg("NEPLoadingDialogOptimizeConfig", cfg);
        if (cfg.loaded) {
            instance = cfg;
        }
        return cfg;
    }

    public boolean isUrlWhitelisted(String url) {
        // A missing or empty list allows no URL. A * entry allows every URL; otherwise the exact
        // URL string must be listed.
        if (urlWhiteList == null || urlWhiteList.isEmpty()) {
            return false;
        }
        if (urlWhiteList.contains("*")) {
            return true;
        }
        return urlWhiteList.contains(url);
    }

    public long getMinNetworkSpeed() {
        return minNetworkSpeed;
    }

    public int getReferenceDataSize() {
        return referenceDataSize;
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        if (jsonObject != null) {
            loaded = true;

            // parse AOS
            JSONObject aos = jsonObject.optJSONObject("AOS");

            if (aos != null) // parse urlWhiteList
            {
                JSONArray urlWhiteListArray = aos.optJSONArray("urlWhiteList");

                if (urlWhiteListArray != null) {
                    urlWhiteList = new ArrayList<>();
                    for (int i = 0; i < urlWhiteListArray.length(); i++) {
                        urlWhiteList.add(urlWhiteListArray.optString(i));
                    }
                }

                // optLong gives 0 for a missing key, so a missing delay makes resolveDelay return
                // 0 even when everything matches.
                delay = aos.optLong("delay");

                referenceDataSize = aos.optInt("referenceDataSize");

                minNetworkSpeed = aos.optLong("minNetworkSpeed");

                JSONArray networkTypesArray = aos.optJSONArray("networkTypes");

                if (networkTypesArray != null) {
                    networkTypes = new ArrayList<>();
                    for (int i = 0; i < networkTypesArray.length(); i++) {
                        networkTypes.add(networkTypesArray.optString(i));
                    }
                }

            }
        }

        return this;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Uses the same list rules as the URL check, matched against the network type string held in
     * BaseData. The lookup is logged together with its elapsed milliseconds.
     */
    public boolean isNetworkTypeAllowed(Context context) {
        if (networkTypes == null || networkTypes.isEmpty()) {
            return false;
        }
        if (networkTypes.contains("*")) {
            return true;
        }
        long start = System.currentTimeMillis();
        String networkType = BaseData.networkType;
        long cost = System.currentTimeMillis() - start;
        LogUtil.d("LoadingOptConfig", "isNetworkTypeMatch: networkType = " + networkType + ", cost = " + cost);
        return networkTypes.contains(networkType);
    }

    public long resolveDelay(Context context, String url) {
        //白名单 && 网络状态 && 测速一级档位
        if (isUrlWhitelisted(url) && isNetworkTypeAllowed(context) && HttpClient.isHighSpeedNetwork()) {
            return getDelay();
        }

        return 0;
    }
}
