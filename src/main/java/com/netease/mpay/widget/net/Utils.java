/*
 * Static helpers for the network layer: extracting a URL's host, form-style query encoding,
 * merging parameter lists, building the common request parameters, reading a stream into bytes,
 * and a broadcast receiver for connectivity changes. The receiver waits one second after each
 * connectivity broadcast, compares the current network type with the last one it recorded, and
 * notifies listeners only when the type has changed.
 */
package com.netease.mpay.widget.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.PairConfig;
import com.netease.mpay.widget.DeviceInfoCache;
import com.netease.mpay.widget.StatsTracker;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {

    /**
     * Returns "" for a malformed or null URL as well as for a URL with no host part.
     */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return "";
    }

    /**
     * UTF-8 support is required on every Java platform, so the null branch is not reached in
     * practice.
     */
    static String buildQueryString(ArrayList<Endpoint> parameters) {
        try {
            return buildQueryStringWithCharset(parameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Encodes each entry as getName()=getValue(), joined by "&". For example, entries ("a","1 2")
     * and ("b",null) give "a=1+2&b=", with a null value becoming an empty value.
     */
    static String buildQueryStringWithCharset(ArrayList<Endpoint> parameters, String charset) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
            Endpoint param = parameters.get(i);
            if (0 != i) {
                builder.append("&");
            }
            builder.append(URLEncoder.encode(param.getName(), charset));
            builder.append("=");
            String p = param.getValue();
            p = (null != p) ? p : "";
            builder.append(URLEncoder.encode(p, charset));
        }
        return builder.toString();
    }

    /**
     * Returns params1 plus every entry of params2 whose getName() is not already present, so
     * params1 wins on duplicate names. When one side is null, the other list is returned as is
     * rather than copied.
     */
    public static ArrayList<Endpoint> mergeParams(ArrayList<Endpoint> params1,
                                                  ArrayList<Endpoint> params2) {
        if (null == params1 && null == params2) {
            return new ArrayList<Endpoint>();
        } else if (null == params1) {
            return params2;
        } else if (null == params2) {
            return params1;
        }
        // Copying leaves params1 unchanged. Because each lookup checks output, repeated names
        // within params2 are added only once. For example, ("a",1),("a",2) in params2 adds only
        // ("a",1). A null entry never matches anything, so it is always appended.
        ArrayList<Endpoint> output = new ArrayList<Endpoint>(params1);
        for (Endpoint p2 : params2) {
            boolean contain = false;
            for (Endpoint p1 : output) {
                if (null != p1
                        && null != p2
                        && TextUtils.equals(p1.getName(), p2.getName())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                output.add(p2);
            }
        }
        return output;
    }

    /**
     * Always adds game id, client version, OS API level, app type and server mode. Language,
     * channel and the two tracking values are added only when they are present and non-empty.
     */
    public static List<NameValuePair> buildCommonParams(Context context, String gameId) {
        List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
        commonParams.add(new BasicNameValuePair("game_id", gameId));
        commonParams.add(new BasicNameValuePair("cv", "a4.8.2"));
        commonParams.add(new BasicNameValuePair("sv", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        // app_type is "tv" when auto-login is on, otherwise "games".
        commonParams.add(new BasicNameValuePair("app_type", ServerConfig.isAutoLogin ? "tv" : "games"));
        commonParams.add(new BasicNameValuePair("app_mode", LoginMethodCodes.ServerModeNames.toModeName(ServerConfig.isDebug)));

        if (null != ServerConfig.accountManager) {
            String gameLang = ServerConfig.accountManager.getLocaleTag();
            if (!TextUtils.isEmpty(gameLang)) {
                commonParams.add(new BasicNameValuePair("lang", gameLang));
            }
        }
        AccountStore accountStore = new AccountStore(context, gameId);
        PairConfig channel = accountStore.getConfigStore().getConfig();
        if (null != channel && !TextUtils.isEmpty(channel.first)) {
            commonParams.add(new BasicNameValuePair("app_channel", channel.first));
        }
        // The two tracking parameters are added together, and only while a transaction id is
        // current.
        String transactionId = StatsTracker.getInstance().getCurrentTransactionId();
        if (!TextUtils.isEmpty(transactionId)) {
            commonParams.add(new BasicNameValuePair("mcount_app_key", ServerConfig.secretKey));
            commonParams.add(new BasicNameValuePair("mcount_transaction_id", transactionId));
        }
        return commonParams;
    }

    /**
     * Reads to end of stream in 16 KB chunks and does not close the stream, so closing stays with
     * the caller. An empty stream yields a zero-length array.
     */
    static byte[] readFully(InputStream stream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024]; // 16K buffer
        int readBytes = 0;
        while (-1 != (readBytes = stream.read(buffer, 0, buffer.length))) {
            bos.write(buffer, 0, readBytes);
        }
        bos.flush();
        return bos.toByteArray();
    }

    public interface NetworkListener {

        void onDisconnected();

        void onNetworkChanged(int networkCode);
    }

    public final static class NetworkChangedReceiver extends BroadcastReceiver {
        private Set<NetworkListener> listeners = new HashSet<NetworkListener>();
        /**
         * lastNetworkType starts at 0, so a first reading of 0 counts as unchanged and is not
         * reported.
         */
        private int lastNetworkType;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The check runs on the main looper after 1000 ms, so lastNetworkType and
                // listeners are touched only on the main thread. Several broadcasts within that
                // second each schedule a check, and any check after the first that reported the
                // change returns early.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int networkType = DeviceInfoCache.getNetworkTypeCode();
                        if (lastNetworkType == networkType) return;

                        lastNetworkType = networkType;
                        // A type code of -1 sends onDisconnected; any other new type sends
                        // onNetworkChanged with that code.
                        if (networkType == -1) {
                            for (NetworkListener listener : listeners) {
                                listener.onDisconnected();
                            }
                        } else {
                            for (NetworkListener listener : listeners) {
                                listener.onNetworkChanged(networkType);
                            }
                        }
                    }
                }, 1000);
            }
        }

    }
}
