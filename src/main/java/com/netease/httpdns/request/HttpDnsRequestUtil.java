/*
 * Builds HTTPS request URLs and headers for two calls to the resolver service: fetching the server
 * list and resolving a batch of domains. Server addresses come from ServerCacheManager. The domain
 * path joins the task's domains into one comma-separated query value and records each server it
 * picks on the task. A failed domain request is retried once with a newly built URL. If both
 * attempts return no entity, FreezeManager is asked to judge a freeze, which triggers the
 * downgrade.
 */
package com.netease.httpdns.request;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.http.HttpUtil;
import com.netease.httpdns.http.RequestManager;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.util.S;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口请求：获取 httpdns 服务器列表、解析域名
 */
public class HttpDnsRequestUtil {
    /**
     * Prefix for log lines, e.g. "[HttpDnsRequestUtil]".
     */
    private static final String TAG = "[" + HttpDnsRequestUtil.class.getSimpleName() + "]";

    private static final String SDK_VERSION = "1.4.1.1";

    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String GZIP = "gzip";

    private static final String X_SDK_VERSION = "X-SDK-VERSION";
    private static final String X_OS_TYPE = "X-OS-TYPE";
    private static final String X_OS_TYPE_VALUE = "android";

    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    private static final String V = "/httpdns/v2/s";
    private static final String D_DOMAIN = "/httpdns/v2/d?domain=";

    private static final String VERSION = "?v=";

    private static final String SCOPE = "&scope=";
    private static final String FREE = "&free=on";

    private static final String SESSION_ERROR = "getSessionError";
    private static final String X_SESSION_ID = "X-SESSION-ID";

    /**
     * Returns null without sending when no default server is cached for the requested IP stack.
     */
    public static NAHttpEntity executeServerRequest(boolean ipv6, RequestStatusListener statusListener) {
        String url = getDnsServerListUrl(ipv6);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return HttpUtil.httpRequestWithGet(url, getGenericDnsRequestHeader(), statusListener);
    }

    public static NAHttpEntity executeDomainRequest(DomainRequestTask domainRequestTask) {
        if (domainRequestTask == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainResult, domainRequestTask is null !");
            }
            return null;
        }
        String urlDomain = getDomainRequestServerAddress(domainRequestTask);
        if (TextUtils.isEmpty(urlDomain)) {
            return null;
        }
        // Goes through RequestManager, unlike the server-list call, which goes straight to
        // HttpUtil.
        NAHttpEntity entity = RequestManager.getInstance().executeRequest(urlDomain, getDNSResolveRequestHeader(), domainRequestTask.getListener());
        if (entity == null) {
            // Rebuilding the URL passes the task's used-server list, which now includes the first
            // server, to ServerCacheManager for the second attempt.
            urlDomain = getDomainRequestServerAddress(domainRequestTask);
            entity = RequestManager.getInstance().executeRequest(urlDomain, getDNSResolveRequestHeader(), domainRequestTask.getListener());
        }

        // 全部失败, 触发降级
        if (entity == null) {
            triggerDowngrade();
        }

        return entity;
    }


    // 触发降级
    private static void triggerDowngrade() {
        long now = System.currentTimeMillis();
        // judgeFreeze is called with 100 only in dual-stack mode with IPv6 preferred and only when
        // not already downgraded. The call with 101 below runs in every case.
        if (ServerCacheManager.getInstance().getCurrentIpStackType() == IpStackType.NETWORK_IPV4_AND_IPV6 // 双栈下
                && ServerCacheManager.getInstance().isIpv6Prefer()) { // 双栈 && ipv6 优先

            if (!FreezeManager.getInstance().isDowngrade()) {
                FreezeManager.getInstance().judgeFreeze(now, 100);
            }
        }
        FreezeManager.getInstance().judgeFreeze(now, 101);
    }


    private static String getDomainRequestServerAddress(DomainRequestTask domainRequestTask) {
        if (domainRequestTask == null) {
            return null;
        }

        String urlDomain;
        String urlPart;
        String server;

        List<String> domains = domainRequestTask.getDomains();

        String totalDomainString = getTotalDomainString(domains);
        if (TextUtils.isEmpty(totalDomainString)) {
            return null;
        }

        StringBuilder builderDomain = new StringBuilder();
        boolean ipv6Request = domainRequestTask.isIpv6Request();

        // The server is chosen with the list of servers this task has already used, so a retry can
        // be steered away from them.
        server = ServerCacheManager.getInstance().getRequestUrl(ipv6Request, domainRequestTask.getUsedServerList());
        if (TextUtils.isEmpty(server)) {
            return null;
        }

        // 标识此 server 已经被使用
        domainRequestTask.addUsedServerAddress(server);

        builderDomain.append(HTTPS);
        builderDomain.append(server);
        builderDomain.append(D_DOMAIN);
        builderDomain.append(totalDomainString);
        // Appends the scope parameter, with an empty value, only when the option is on.
        if (HttpDnsService.getInstance().getOptions().isOpenScope()) {
            builderDomain.append(SCOPE);
        }
        urlPart = builderDomain.toString();

        urlDomain = urlPart;

        return urlDomain;
    }


    private static String getTotalDomainString(List<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < domains.size(); i++) {
            builder.append(modifyDomain(domains.get(i))).append(",");
        }
        String totalDomainString = builder.toString();
        if (TextUtils.isEmpty(totalDomainString)) {
            return null;
        }
        // Drops the comma appended after the last domain.
        return totalDomainString.substring(0, totalDomainString.length() - 1);
    }


    private static String getDnsServerListUrl(boolean ipv6) {
        String server = ServerCacheManager.getInstance().getDefaultRequestUrl(ipv6);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return HTTPS + server + V;
    }


    private static Map<String, String> getGenericDnsRequestHeader() {
        // A new map is built on each call, so a caller changing it does not affect later requests.
        Map<String, String> headers = new HashMap<>();

        // gzip
        headers.put(ACCEPT_ENCODING, GZIP);

        // sdk version
        headers.put(X_SDK_VERSION, SDK_VERSION);

        // android
        headers.put(X_OS_TYPE, X_OS_TYPE_VALUE);

        // httpdns host
        headers.put("Host", "resolver.example");

        return headers;
    }


    private static Map<String, String> getDNSResolveRequestHeader() {
        // Resolve requests send exactly the generic headers.
        return getGenericDnsRequestHeader();
    }


    private static String modifyDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        if (domain.contains(HTTP)) {
            domain = domain.replace(HTTP, "");
        }

        if (domain.contains(HTTPS)) {
            domain = domain.replace(HTTPS, "");
        }

        return domain;
    }
}
