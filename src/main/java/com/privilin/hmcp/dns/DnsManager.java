/*
 * Owns the process-wide DNS takeover state: one shared DnsManager holding a DnsCache and the sync
 * and async parsers, plus static switches and timing values that the parsers read directly.
 * Callers push server settings through config, then call reset with a cloud id. Reset clears the
 * cache, may re-enable IPv6 and decides by hash bucket whether resolution is on at all. Lookups go
 * through getHostAddressSync, getHostAddressListSync or getHostAddressListASync, and while
 * resolution is off the sync paths return the host names unchanged. networkFailed evicts a failing
 * address, and when that address is not IPv4 it turns IPv6 off until a later reset finds the
 * back-off window has passed.
 */
package com.privilin.hmcp.dns;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.dns.interfaces.DnsAsyncCallBack;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * 接管APP DNS解析
 */
public class DnsManager {

    /**
     * Master switch checked by DnsSyncParser before any lookup; false after construction and only
     * set again by the gray-percent check in reset.
     */
    public static boolean mIsEnabled;
    /**
     * Cleared by networkFailed when a non-IPv4 address fails, and set back by reset once
     * mResetIpv6FlagTime has passed since mDisableIpv6Time.
     */
    public static boolean mIsUsedIpv6;

    private static final String TAG = "DnsManager";
    private static DnsManager mDnsManager;

    public static long DEFAULT_DNS_GET_TIME_OUT = 2000;
    public static long DEFAULT_DNS_CHECK_INTERVAL = 500;
    /**
     * Eight hours in milliseconds: 8 * 3600 * 1000 = 28,800,000.
     */
    public static long DEFAULT_DNS_RESET_IPV6_FLAG_TIME = 8 * 3600 * 1000;
    /**
     * With the default of 0, reset keeps resolution disabled for every cloud id.
     */
    public static long DEFAULT_DNS_GRAY_ENABLE_PERCENT = 0;

    /**
     * Upper bound in milliseconds on how long DnsSyncParser keeps polling the cache; with 2000 and
     * a 500 ms check interval a lookup re-checks about four times.
     */
    public static long mGetTimeOut = DEFAULT_DNS_GET_TIME_OUT;
    public static long mCheckInterval = DEFAULT_DNS_CHECK_INTERVAL;
    public static long mResetIpv6FlagTime = DEFAULT_DNS_RESET_IPV6_FLAG_TIME;
    /**
     * Compared against a 0..99 bucket taken from the cloud id hash, so 0 or less disables every id
     * and 100 or more enables every id.
     */
    public static long mGrayEnablePercent = DEFAULT_DNS_GRAY_ENABLE_PERCENT;
    public static boolean mIPV4Priority = false;

    public static boolean mIsIpv4FirstUse = true; //系统第一次使用的ip是否为ipv4

    public enum DnsIpType {
        IPV4, IPV6
    }

    public boolean mOpenAsyncParser; //解析线程的方式，是否是异步解析线程
    public boolean mOpenResolveIp;
    private final DnsCache mDnsCache;
    private final DnsSyncParser mDnsSyncParser;
    private final DnsAsyncParser mDnsAsyncParser;
    /**
     * Wall-clock time of the last IPv6 disable; 0 while IPv6 is on.
     */
    private long mDisableIpv6Time;

    private DnsManager() {
        mDnsCache = new DnsCache();
        mDnsSyncParser = new DnsSyncParser();
        mDnsAsyncParser = new DnsAsyncParser();

        // Static flags are reset here, so a new instance after release starts disabled with IPv6
        // allowed, while the timing values set by config are static and carry over.
        mIsEnabled = false;
        mIsUsedIpv6 = true;
        mIsIpv4FirstUse = true;
        mDisableIpv6Time = 0;
    }

    /**
     * Lazily built singleton; the second null check inside the lock keeps concurrent first calls
     * from creating two instances.
     */
    public static DnsManager getInstance() {
        if (mDnsManager == null) {
            synchronized (DnsManager.class) {
                if (mDnsManager == null) {
                    mDnsManager = new DnsManager();
                }
            }
        }
        return mDnsManager;
    }

    public boolean dnsFunctionEnabled() {
        return mIsEnabled;
    }

    public boolean isIPV4Priority() { //开关：优先使用IPv4的IP，而不是默认的IPv6
        return mIPV4Priority;
    }

    public boolean isUseIpv6() {
        return mIsUsedIpv6;
    }

    public DnsCache getDnsCache() {
        return mDnsCache;
    }

    /**
     * Only stores the values; a new grayEnablePercent does not change mIsEnabled until the next
     * reset.
     */
    public void config(long dnsGetTimeout, long dnsCheckInterval, long resetIpv6FlagTime, long grayEnablePercent, boolean iPV4Priority, boolean openResolveIp, boolean openAsyncParser) {
        mGetTimeOut = dnsGetTimeout;
        mCheckInterval = dnsCheckInterval;
        mResetIpv6FlagTime = resetIpv6FlagTime;
        mGrayEnablePercent = grayEnablePercent;
        mOpenResolveIp = openResolveIp;
        mOpenAsyncParser = openAsyncParser;
        mIPV4Priority = iPV4Priority;
        LogUtils.ifmt(TAG, "config set dnsGetTimeout: %d, " +
                "dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b,openResolveIp:%b,openAsyncParser:%b",
                dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority, openResolveIp, openAsyncParser);
        CountlyUtil.recordEvent("12500",
                String.format(Locale.US, "dnsGetTimeout: %d, dnsCheckInterval: %d, resetIpv6FlagTime: %d, grayEnablePercent: %d,iPV4Priority:%b,openResolveIp:%b,openAsyncParser:%b", dnsGetTimeout, dnsCheckInterval, resetIpv6FlagTime, grayEnablePercent, iPV4Priority, openResolveIp, openAsyncParser));
    }

    /**
     * 通过原域名获取解析后的IP
     */
    public List<String> getHostAddressListSync(List<String> hostList) {
        if (mDnsSyncParser != null) {
            return mDnsSyncParser.getHostAddressListSync(hostList);
        }
        return hostList;
    }


    /**
     * 通过原域名异步获取解析后的IP
     */
    public void getHostAddressListASync(Context context, String tagName, List<String> hostList, DnsAsyncCallBack callBack) {
        if (mDnsAsyncParser != null) {
            mDnsAsyncParser.getHostAddressListAsync(context, tagName, hostList, callBack);
        }
    }

    /**
     * 通过原域名获取解析后的IP
     */
    public String getHostAddressSync(String host) {
        if (mDnsSyncParser != null) {
            return mDnsSyncParser.getHostAddressSync(host);
        }

        return host;
    }

    public void networkFailed(String uri, String host, String ip) {
        //如果有存在DNS解析记录，那么删除该DNS解析记录
        synchronized (this) {
            if (!TextUtils.isEmpty(host)) {
                DnsManager.getInstance().getDnsCache().removeIp(DnsManager.DnsIpType.IPV4, host, ip);
                DnsManager.getInstance().getDnsCache().removeIp(DnsManager.DnsIpType.IPV6, host, ip);
            } else {
                clearCache();
            }
        }

        // A host that equals its ip was not resolved through this cache, so such a failure must
        // not count against IPv6.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip) && host.equalsIgnoreCase(ip)) {
            ip = null; //ip参数无用，置空
        }

        // Example: "2001:db8::1" fails while IPv6 is on, so mIsUsedIpv6 becomes false and the time
        // is stamped; an IPv4 or empty ip leaves the flag alone.
        if (mIsUsedIpv6 && !TextUtils.isEmpty(ip) && !Utils.isIpv4Address(ip)) {
            mIsUsedIpv6 = false;
            mDisableIpv6Time = System.currentTimeMillis();
            CountlyUtil.recordEvent("12509");
            LogUtils.i(TAG, "networkFailed DISABLE ipv6 resolve now");
        }
        LogUtils.ifmt(TAG, "networkFailed uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s", uri != null ? uri : "NULL", host != null ? host : "NULL", ip != null ? ip : "NULL", mIsUsedIpv6);
        CountlyUtil.recordEvent("12510", URLEncoder.encode(String.format(Locale.US, "uri: %s, host: %s, ip: %s, mIsUsedIpv6: %s", uri != null ? uri : "NULL", host != null ? host : "NULL", ip != null ? ip : "NULL", mIsUsedIpv6)));
    }

    public void reset(String cloudId) {
        LogUtils.ifmt(TAG, "reset for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));

        synchronized (this) {
            clearCache();
        }

        // Example with the default window: IPv6 disabled at time T is re-enabled by the first
        // reset after T + 28,800,000 ms; an earlier reset leaves it off.
        if (!mIsUsedIpv6 && mDisableIpv6Time + mResetIpv6FlagTime < System.currentTimeMillis()) {
            LogUtils.i(TAG, "reset ENABLE ipv6 again");
            CountlyUtil.recordEvent("12508");
            mIsUsedIpv6 = true;
            mIsIpv4FirstUse = true;
            mDisableIpv6Time = 0;
        }

        if (mGrayEnablePercent > 0) {
            // cloudId must not be null. Example: hashCode 1234 gives bucket 34, which is enabled
            // at percent 50. For a hash of Integer.MIN_VALUE, Math.abs stays negative, so the
            // negative remainder passes any positive percent.
            mIsEnabled = Math.abs(cloudId.hashCode()) % 100 < mGrayEnablePercent;
        } else {
            mIsEnabled = false;
        }

        // Recorded again after the update so the analytics hold both the before and after state.
        CountlyUtil.recordEvent("12501", String.format(Locale.US, "cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled));
        LogUtils.ifmt(TAG, "reset DONE for cloudId: %s, mIsUsedIpv6: %s, mIsEnabled: %s", cloudId, mIsUsedIpv6, mIsEnabled);
    }

    /**
     * reset and networkFailed call this while holding this manager's lock.
     */
    public void clearCache() {
        if (mDnsCache != null) {
            mDnsCache.release();
        }
    }

    /**
     * Shuts down the async parser's executor and drops the singleton, so a later getInstance
     * builds a fresh manager with a new cache.
     */
    public void release() {
        if (mDnsAsyncParser != null) {
            mDnsAsyncParser.getExecutorService().shutdown();
        }

        mDnsManager = null;
    }
}
