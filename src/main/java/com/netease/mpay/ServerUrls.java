/*
 * Holds the server and queue base URLs and chooses between them: server mode 1 from ServerConfig
 * selects the IPv6 hosts, and any other mode the default ones. setServerUrl replaces only the
 * default server URL, records its host in ServerConfig, and passes the new URL to payconfirm's
 * Config. Two helpers check scanned text: one for QR-scan links and one for JSON QR payloads.
 */
package com.netease.mpay;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.widget.WidgetUtils;
import com.netease.payconfirm.Config;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUrls {
    static String serverUrl = "https://api.payhub.example/mpay";
    static String queueUrl = "https://lineup.gw.payhub.example";

    static String serverUrlIpv6 = "https://alpha6.gw.payhub.example/mpay";
    static String queueUrlIpv6 = "https://lineup6.gw.payhub.example";

    public static String getServerUrl() {
        int mode = ServerConfig.getServerMode();
        return mode == 1 ? serverUrlIpv6 : serverUrl;
    }


    public static void setServerUrl(String host) {
        try {
            URL url = new URL(host);
            int port = url.getPort();
            ServerConfig.serviceHost = url.getHost();
            serverUrl = port >= 0 ? host + "/mpay" : new Uri.Builder().scheme(url.getProtocol()).authority(url.getHost()).path(url.getPath()).appendPath("mpay").build().toString();
            Config.changeServerUrl(serverUrl);
        } catch (MalformedURLException e) {
            Logger2.log(e);
        }
    }


    public static String getQueueUrl() {
        int mode = ServerConfig.getServerMode();
        return mode == 1 ? queueUrlIpv6 : queueUrl;
    }

    /**
     * The text matches only when, after trimming, it is non-empty, contains the scan path, and
     * either fits the api/gw domain pattern with any number of subdomain labels or starts with the
     * current server URL.
     */
    public static boolean isQrcodeScanUrl(String code) {
        code = code != null ? code.trim() : null;
        return !TextUtils.isEmpty(code) && code
                .contains("/api/qrcode/scan") && (WidgetUtils
                .regexMatches("^http(s)?://([A-Za-z0-9-]+\\.)*(api|gw)\\.payhub\\.example/.*$", code) || code.startsWith(getServerUrl()));

    }

    /**
     * Only a JSON object with key "mpayqr" and action "1" passes; text that is not JSON is logged
     * and returns false.
     */
    public static boolean isMpayQrCode(String qrCode) {
        qrCode = qrCode != null ? qrCode.trim() : null;
        boolean isKeyNameOk = false;
        boolean isActionOk = false;
        if (!TextUtils.isEmpty(qrCode)) {
            try {
                JSONObject qrCodeJsonObj = new JSONObject(qrCode);
                isKeyNameOk = "mpayqr".equals(qrCodeJsonObj.optString("key"));
                isActionOk = "1".equals(qrCodeJsonObj.optString("action"));
            } catch (JSONException e) {
                Logger2.log(e);
            }
        }
        return isKeyNameOk && isActionOk;
    }
}
