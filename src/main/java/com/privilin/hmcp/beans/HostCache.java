/*
 * Wraps a URL and, during construction, may replace its host with an IP address resolved by a
 * blocking DNS lookup. The URL stays unchanged when the host is empty, when HostCacheManager's
 * ipCheck accepts the host, when resolution fails, or when ipCheck rejects the resolved address.
 */
package com.privilin.hmcp.beans;

import android.net.Uri;
import android.text.TextUtils;

import com.privilin.hmcp.business.HostCacheManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostCache {

    private String url;

    public HostCache(String url) {
        this.url = url;
        // parse may overwrite url, so getUrl returns either the rewritten URL or the original one.
        parse(Uri.parse(url));
    }

    public String getUrl() {
        return this.url;
    }

    private void parse(Uri uri) {

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) return;

        boolean bDomain = !HostCacheManager.getInstance().ipCheck(host);
        if (!bDomain) return;

        InetAddress inetAddress = parseHost(host);
        if (inetAddress == null) return;

        String ip = inetAddress.getHostAddress();
        if (TextUtils.isEmpty(ip)) return;

        if (!HostCacheManager.getInstance().ipCheck(ip)) return;

        // Only the first occurrence, the authority, is swapped; the same text in the path or
        // query stays.
        String newUrl = url.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
        url = newUrl;
    }

    private InetAddress parseHost(String host) {

        InetAddress[] inetAddresses = null;
        InetAddress inetAddress = null;
        try {
            // If this throws UnknownHostException, the catch below returns null and the URL is
            // left as given.
            inetAddresses = InetAddress.getAllByName(host);
            if (inetAddresses == null || inetAddresses.length <= 0) return null;
            else if (inetAddresses.length == 1) return inetAddresses[0];
            else {
                int max = inetAddresses.length - 1;
                int min = 0;
                // This picks a uniform index over all addresses. For example, with 3 addresses,
                // max is 2, and (int)(random*3) gives 0, 1 or 2.
                int randomIndex = min + (int)(Math.random() * (max - min + 1));
                inetAddress = inetAddresses[randomIndex];
                return inetAddress;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }
}
