/*
 * Holds one host's resolve answer and the ordered addresses callers should use, and can be passed
 * between processes as a Parcelable. parseDomainInfoList builds instances from the JSON answer and
 * stamps each with the network type, while the constructor records the query time that the TTL
 * checks compare with now. availableIps starts empty and is filled by setAvailableIps or by the
 * merge methods, which append IPv4, IPv6 or system-resolver addresses without duplicates. pending
 * carries the state of an IP race, which DomainCacheManager reads to skip waiting entries and
 * clears to end a race.
 */
package com.netease.httpdns.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.score.ScoreSort;
import com.netease.httpdns.util.S;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A domain's resolve result: its IPv4 and IPv6 addresses, how long they live (ttl, seconds), the
 * network they were fetched on, and the addresses to use (available IPs), in order.
 */
public class DomainInfo implements Parcelable {
    /**
     * JSON field names of one item in the answer's data array, as read by parseDomainInfoList.
     */
    private static final String DATA = "data";
    private static final String HOST = "host";
    private static final String IPS = "ips";
    private static final String IPV6S = "ipv6s";
    private static final String TTL = "ttl";
    private static final String SCORE_PREFER = "prefer";
    private static final String IPV4_SCORE_DELAY = "ipv4ScoreDelay";

    /** An entry is "advent" (refreshed along with the next request) in its last quarter of life. */
    private static final int ADVENT_PART = 4;

    private String host;
    private List<String> ips = new ArrayList<>();
    private List<String> ipv6s = new ArrayList<>();
    private List<String> availableIps = new ArrayList<>();
    /**
     * Seconds, as the server returns them; the expiry checks turn them into milliseconds.
     */
    private long ttl;
    /**
     * Milliseconds since the epoch, set when the object is created; the copy constructor and the
     * parcel keep the original value, so expiry is measured from the first query.
     */
    private long queryTime;
    private String networkType;
    private String scorePrefer;
    private int ipv4ScoreDelay;
    private int scoreCount;
    private boolean pending;

    public DomainInfo(String host) {
        this.host = host;
        this.queryTime = System.currentTimeMillis();
    }

    /**
     * Each list is copied, so changing the copy's addresses leaves the original's untouched.
     */
    public DomainInfo(DomainInfo other) {
        host = other.host;
        ips = new ArrayList<>(other.ips);
        ipv6s = new ArrayList<>(other.ipv6s);
        availableIps = new ArrayList<>(other.availableIps);
        ttl = other.ttl;
        queryTime = other.queryTime;
        networkType = other.networkType;
        scorePrefer = other.scorePrefer;
        ipv4ScoreDelay = other.ipv4ScoreDelay;
        scoreCount = other.scoreCount;
        pending = other.pending;
    }

    /**
     * Reads a resolve answer: {"data":[{"host", "ips", "ipv6s", "ttl", "prefer", "ipv4ScoreDelay"}]}.
     */
    public static List<DomainInfo> parseDomainInfoList(String response, String networkType) {
        // Empty text, a body without a data array, or any parse error all give null rather than an
        // empty or partial list.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONArray data = new JSONObject(response).optJSONArray(DATA);
            if (data == null) {
                return null;
            }
            List<DomainInfo> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Items without a host are skipped, so the result may be shorter than the data
                // array.
                if (item == null || TextUtils.isEmpty(item.optString(HOST))) {
                    continue;
                }
                DomainInfo info = new DomainInfo(item.optString(HOST));
                info.ips = toList(item.optJSONArray(IPS));
                info.ipv6s = toList(item.optJSONArray(IPV6S));
                // A missing ttl reads as 0, which makes the entry count as expired at once.
                info.ttl = item.optLong(TTL);
                info.scorePrefer = item.optString(SCORE_PREFER);
                info.ipv4ScoreDelay = item.optInt(IPV4_SCORE_DELAY);
                info.networkType = networkType;
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            S.LOG.e("[DomainInfo]parseDomainInfoList error", e);
            return null;
        }
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                // optString gives an empty string for a missing value, and such entries are
                // dropped.
                if (!TextUtils.isEmpty(value)) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }

    public List<String> getIpv6s() {
        return ipv6s;
    }

    public List<String> getAvailableIps() {
        return availableIps;
    }

    /**
     * A caller's custom sort, when set, orders the addresses as they are stored.
     */
    public void setAvailableIps(List<String> availableIps) {
        // Works on a copy, so the caller's list is never stored; null becomes an empty list.
        List<String> list = availableIps == null ? new ArrayList<String>() : new ArrayList<>(availableIps);
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        if (options.getCustomSort() != null && !list.isEmpty()) {
            // The custom sort only sees non-empty lists; if it returns null, the incoming order is
            // kept.
            List<String> sorted = options.getCustomSort().sort(host, list);
            if (sorted != null) {
                list = new ArrayList<>(sorted);
            }
        }
        this.availableIps = list;
    }

    public long getTtl() {
        return ttl;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getScorePrefer() {
        return scorePrefer;
    }

    public int getIpv4ScoreDelay() {
        return ipv4ScoreDelay;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Raced when the built-in IP race is running and there is more than one address to order.
     */
    public boolean isScore() {
        // Example: one IPv4 and one IPv6 address add up to two, so the entry is raced once
        // ScoreSort has started.
        return ScoreSort.getInstance().isStarted() && ips.size() + ipv6s.size() > 1;
    }

    public boolean isWaiting() {
        return pending;
    }

    /**
     * No address at all: the answer is of no use.
     */
    public boolean isUseless() {
        return ips.isEmpty() && ipv6s.isEmpty();
    }

    public boolean isCacheExpires() {
        // Example: for an entry queried at t=1000 ms with a ttl of 60 s, expiry starts at t=61000.
        return System.currentTimeMillis() >= queryTime + ttl * 1000;
    }

    public boolean isAdvent() {
        // Example with a ttl of 60: the threshold is 15000 ms, so the entry turns advent 45 s
        // after the query; with a ttl of 0 the threshold is 0, and the entry is advent as soon as
        // time has moved past the query.
        long left = queryTime + ttl * 1000 - System.currentTimeMillis();
        return left < ttl * 1000 / ADVENT_PART;
    }

    public void mergeIpv4Result() {
        merge(ips);
    }

    public void mergeIpv6Result() {
        merge(ipv6s);
    }

    /**
     * Adds the system resolver's addresses for the host after the ones already available.
     */
    public void mergeLocalDNSResult() {
        try {
            List<String> local = new ArrayList<>();
            // Resolves through the system resolver, which blocks while it looks the host up; a
            // failure is logged and leaves availableIps as it was.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                local.add(address.getHostAddress());
            }
            merge(local);
        } catch (Exception e) {
            if (S.LOG.showLog()) {
                S.LOG.i("[DomainInfo]mergeLocalDNSResult, " + host + ": " + e);
            }
        }
    }

    private synchronized void merge(List<String> addresses) {
        // Builds a new list and swaps it in, so a caller still holding the old list from
        // getAvailableIps does not see it change; for example, available [a, b] merged with [b, c]
        // gives [a, b, c].
        List<String> merged = new ArrayList<>(availableIps);
        for (String address : addresses) {
            if (!merged.contains(address)) {
                merged.add(address);
            }
        }
        availableIps = merged;
    }

    @Override
    public String toString() {
        return "DomainInfo{host=" + host + ", ips=" + ips + ", ipv6s=" + ipv6s + ", availableIps="
                + availableIps + ", ttl=" + ttl + ", networkType=" + networkType + ", pending=" + pending + "}";
    }

    protected DomainInfo(Parcel in) {
        host = in.readString();
        // Fills the empty lists the fields already hold, in exactly the order writeToParcel writes
        // them, so any change on one side must be mirrored on the other.
        in.readStringList(ips);
        in.readStringList(ipv6s);
        in.readStringList(availableIps);
        ttl = in.readLong();
        queryTime = in.readLong();
        networkType = in.readString();
        scorePrefer = in.readString();
        ipv4ScoreDelay = in.readInt();
        scoreCount = in.readInt();
        pending = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeStringList(ips);
        dest.writeStringList(ipv6s);
        dest.writeStringList(availableIps);
        dest.writeLong(ttl);
        dest.writeLong(queryTime);
        dest.writeString(networkType);
        dest.writeString(scorePrefer);
        dest.writeInt(ipv4ScoreDelay);
        dest.writeInt(scoreCount);
        dest.writeInt(pending ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR so the framework can rebuild instances from a parcel.
     */
    public static final Creator<DomainInfo> CREATOR = new Creator<DomainInfo>() {
        @Override
        public DomainInfo createFromParcel(Parcel in) {
            return new DomainInfo(in);
        }

        @Override
        public DomainInfo[] newArray(int size) {
            return new DomainInfo[size];
        }
    };
}
