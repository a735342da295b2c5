/*
 * Builds URL-encoded query strings from parameter pairs, reads a whole input stream into memory,
 * and checks connectivity through the app context held by Config.
 */
package com.netease.payconfirm.widget.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.payconfirm.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Query strings and bodies of the confirm SDK's requests.
 */
final class HttpParams {
    private HttpParams() {
    }

    static String toQueryString(List<NameValuePair> params) {
        try {
            // Every Java platform must support UTF-8, so the empty fallback is not expected to be
            // reached.
            return toQueryString(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** "a=1&b=x%20y"; pairs with a null name are left out, a null value is sent empty. */
    static String toQueryString(List<NameValuePair> params, String encoding) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair pair : params) {
            // Skipped pairs add no separator, because '&' is written only after an earlier pair,
            // so [null, a=1] gives "a=1".
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder uses form encoding, so "x y" becomes "x+y" and "&" becomes "%26".
            sb.append(URLEncoder.encode(pair.getName(), encoding)).append('=')
                    .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), encoding));
        }
        return sb.toString();
    }

    static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns no bytes; the stream is not closed here, so
        // closing it is left to the caller.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether the device has a connected network; unknown counts as connected. */
    static boolean hasNetwork() {
        Context context = Config.getInstance().getAppContext();
        // With no context yet the result is true; a missing ConnectivityManager or no active
        // network gives false.
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
