/*
 * Supplies the shared cache lookup and error reporting for DNS parser subclasses. getIpFromCache
 * reads one address family from a DnsCache as chosen by the DnsManager priority setting and falls
 * back to the other family. uploadException logs a stack trace and records it as an analytics
 * event.
 */
package com.privilin.hmcp.dns;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.util.List;
import java.util.Locale;

/**
 * 接管APP DNS解析
 */
public abstract class DnsParser {
    private static final String TAG = "DnsParser";

    /**
     * 从缓存中获取ip ipv4还是ipv6根据配置情况决定
     */
    public List<String> getIpFromCache(DnsCache dnsCache, String host) {
        // A null cache or an empty host returns null, not an empty list, so callers must treat
        // both as a miss.
        if (null == dnsCache || TextUtils.isEmpty(host)) {
            return null;
        }

        List<String> listIp = null;

        if (!DnsManager.getInstance().isIPV4Priority()) {
            //默认先获取IPv6的IP
            listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV6, host);
        }
        if (listIp == null || listIp.size() == 0) {
            //IPv6不存在的时候，获取IPv4
            listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV4, host);
        }
        // Reached only when IPv4 has priority and its list is empty, so IPv6 is tried last and no
        // family is queried twice.
        if ((listIp == null || listIp.size() == 0) && DnsManager.getInstance().isIPV4Priority()) {
            listIp = dnsCache.getIpListForHost(DnsManager.DnsIpType.IPV6, host);
        }
        return listIp;
    }

    public void uploadException(String tag, Exception e) {
        // Any failure while formatting or recording is caught and only logged, so reporting never
        // throws to the caller.
        try {
            String errorData = String.format(Locale.US, "%s got Exception: %s", tag, Utils.exceptionStackTrace(e));
            LogUtils.e(TAG, errorData);
            CountlyUtil.recordEvent("12513", errorData);
        } catch (Exception e2) {
            LogUtils.e(TAG, "uploadException got Exception: " + e.toString());
        }
    }

}
