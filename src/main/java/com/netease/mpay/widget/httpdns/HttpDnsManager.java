/*
 * Keeps one DnsHostInfo per host name, made on first fetch, and decides per request whether the
 * URL is rewritten to one of the host's looked-up addresses. A failing request can move the host
 * to its next address with useNextIp, and once none is left, back to the host name with
 * switchToLocal. fetch and refresh do blocking lookups outside the manager's lock and write the
 * result under it. All other state changes go through synchronized methods on the single instance.
 */
package com.netease.mpay.widget.httpdns;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.net.HostConfig;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Per-host address cache for the HTTP stack: fetches a host's addresses, and when a request to the
 * host name fails, switches the host to its addresses one after the other, then back to the
 * system resolver.
 */
public class HttpDnsManager {
    /**
     * One shared instance for the process, made lazily under the class lock.
     */
    private static HttpDnsManager instance;
    private final HashMap<String, DnsHostInfo> hosts = new HashMap<String, DnsHostInfo>();
    private Context context;

    public static synchronized HttpDnsManager getInstance() {
        if (instance == null) {
            instance = new HttpDnsManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Takes the host from a full URL, or from a bare "host:port/path" string by cutting at the
     * first ':' or '/', so "a.b:8080/x" gives "a.b"; an empty result counts as no host.
     */
    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = url.contains("://") ? Uri.parse(url).getHost() : url.split("[:/]")[0];
        return TextUtils.isEmpty(host) ? null : host;
    }

    /**
     * Only looks the host up and never creates an entry, so the switching methods do nothing for
     * hosts that were never fetched.
     */
    public synchronized DnsHostInfo getHostInfo(String url) {
        String host = hostOf(url);
        return host == null ? null : hosts.get(host);
    }

    /**
     * Returns the entry for the URL's host and creates an empty one on first sight, so the host is
     * then also covered by refresh.
     */
    private synchronized DnsHostInfo obtain(String url) {
        String host = hostOf(url);
        if (host == null) {
            return null;
        }
        DnsHostInfo info = hosts.get(host);
        if (info == null) {
            info = new DnsHostInfo(host);
            hosts.put(host, info);
        }
        return info;
    }

    /**
     * The address to send a request for url to, or null to use the host name.
     */
    public synchronized HostConfig resolve(String url) {
        DnsHostInfo info = getHostInfo(url);
        if (info == null || !info.useIp || info.currentIp() == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getPort() > 0 ? info.currentIp() + ":" + uri.getPort() : info.currentIp();
        String address = uri.buildUpon().encodedAuthority(authority).build().toString();
        // The rewritten address goes with the original host name, so the caller can still send the
        // real host to the server.
        return new HostConfig("https".equalsIgnoreCase(uri.getScheme()), address, info.host, authority);
    }

    public synchronized boolean useNextIp(Context context, String url) {
        DnsHostInfo info = getHostInfo(url);
        if (info == null || !info.hasNextIp()) {
            return false;
        }
        // Moves to the following address; hasNextIp has already made sure index + 1 is in range.
        info.index++;
        info.useIp = true;
        return true;
    }

    public synchronized boolean switchToLocal(Context context, String url) {
        DnsHostInfo info = getHostInfo(url);
        if (info == null || !info.useIp) {
            return false;
        }
        // Going back to the host name also resets index, so a later switch to addresses starts
        // again at the first one.
        info.useIp = false;
        info.index = 0;
        return true;
    }

    public synchronized boolean switchToIp(Context context, String url) {
        DnsHostInfo info = getHostInfo(url);
        // Refuses when no addresses are known, since resolve would then find no current address.
        if (info == null || info.ips.isEmpty()) {
            return false;
        }
        info.useIp = true;
        info.index = 0;
        return true;
    }

    public boolean fetchAndUseIp(Context context, String url, boolean useIp) {
        // fetch blocks on the lookup without the manager's lock, and only the switch itself is
        // made under it.
        DnsHostInfo info = obtain(url);
        if (info == null || !fetch(info)) {
            return false;
        }
        synchronized (this) {
            info.useIp = useIp;
            info.index = 0;
        }
        return true;
    }

    /**
     * Fetches again the addresses of every known host whose entry has expired.
     */
    public void refresh(Context context) {
        init(context);
        DnsHostInfo[] all;
        // Copies the entries under the lock and does the lookups outside it, so slow lookups do
        // not hold up resolve or the switching methods.
        synchronized (this) {
            all = hosts.values().toArray(new DnsHostInfo[0]);
        }
        for (DnsHostInfo info : all) {
            if (info.needsRefresh()) {
                fetch(info);
            }
        }
    }

    private boolean fetch(DnsHostInfo info) {
        try {
            // Lookup failures, including an unknown host, are caught below; the entry then keeps
            // its old addresses and fetched state.
            InetAddress[] addresses = InetAddress.getAllByName(info.host);
            synchronized (this) {
                // The old addresses are replaced as a whole, and fetchTime starts the entry's time
                // to live again.
                info.ips.clear();
                for (InetAddress address : addresses) {
                    info.ips.add(address.getHostAddress());
                }
                info.fetched = true;
                info.fetchTime = System.currentTimeMillis();
            }
            return !info.ips.isEmpty();
        } catch (Exception e) {
            Logger2.log("httpdns fetch failed: " + info.host);
            return false;
        }
    }
}
