/*
 * Resolves host names to IP addresses through an HTTP DNS service, as a lazily created singleton.
 * `init` stores options, starts the result-notify service and a network monitor, and initialises
 * the cache database. It also schedules the first server-address request. Lookups go through
 * `getDomainAvailableCache`, which returns usable cached entries at once and resolves the rest on
 * a pool thread via `handlerMultiHttpDNS` and `getDomainInfoList`; remote results reach the caller
 * only through listeners. `updateCached` tracks network-type changes, finishes scoring for the old
 * network and re-requests server addresses, while `refreshPreDomain` re-resolves domains tied to
 * the previous network.
 */
package com.netease.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.netease.android.extension.func.NFunc1;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.cache.IpStackTypeListener;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.configuration.ThreadPool;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.listener.MultHttpDnsListener;
import com.netease.httpdns.listener.MultiHttpDnsListener;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.listener.SingleHttpDnsListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.module.NAHttpEntity;
import com.netease.httpdns.provider.dal.DNSCacheOpenHelper;
import com.netease.httpdns.request.DomainRequestTask;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.request.filter.HttpDnsDomainCompositeFilter;
import com.netease.httpdns.score.ScoreSort;
import com.netease.httpdns.score.socketScore.DetectIpsListener;
import com.netease.httpdns.score.socketScore.RttScoreManager;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.NetworkMonitor;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HttpDns服务入口类
 */
public class HttpDnsService {

    private static final String TAG = "[" + HttpDnsService.class.getSimpleName() + "]";

    private Context context;

    /**
     * Must stay volatile so the double-checked locking in `getInstance` never hands out a partly
     * constructed instance.
     */
    private static volatile HttpDnsService instance = null;

    private DnsOptions options;

    private NetworkMonitor monitor;

    private RequestStatusListener listener;

    /**
     * Set by `updateCached` to the type that was current before a change; `refreshPreDomain` reads
     * it, and it stays empty until a second distinct network type is seen.
     */
    private String preNetworkType = "";

    private String currentNetworkType = "";

    /**
     * Static, so the first-call behaviour of `updateCached` happens once per process, not once per
     * `init`.
     */
    private static boolean isFirstStart = true;

    /**
     * Static flag set only when `init` completes without an exception and cleared by `uninit`.
     */
    private static boolean isSDKStart = false;

    private HttpDnsService() {
    }

    /**
     * Scheme prefixes that `modifyDomain` strips from incoming domain strings.
     */
    private static final String HTTP = "http://";

    private static final String HTTPS = "https://";

    public static HttpDnsService getInstance() {
        // Double-checked locking on a volatile field.
        if (instance == null) {
            synchronized (HttpDnsService.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new HttpDnsService();
                }
            }
        }
        return instance;
    }

    /**
     * init
     *
     * @param context 上下文
     * @param options 初始化类
     */
    public void init(Context context, DnsOptions options) {
        // Any exception during start-up is logged and swallowed, so `isSDKStart` stays false when
        // a step fails.
        try {
            // With no context nothing is set up, not even options.
            if (context == null) {
                return;
            }
            this.context = context.getApplicationContext();

            // Passed options replace stored ones; with null the earlier options are kept, and a
            // default set is created only if none exist yet.
            if (options != null) {
                this.options = options;
            } else if (this.options == null) {
                this.options = DnsOptions.Builder.createSimpler();
            }

            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "options: " + this.options.toString());
            }

            //当有自定义的IP排序方式传入时就不使用内置的（ping或测速）排序方式
            if (this.options.getCustomSort() == null && this.options.isOpenScore()) {
                ScoreSort.getInstance().init(context);
            }
            ResultNotifyService.getInstance().start();

            // init NetworkMonitor
            monitor = new NetworkMonitor();
            monitor.start(context);

            // The cache database helper is initialised before any lookup so that cached domains
            // can be served.
            new DNSCacheOpenHelper(this.context).init();

            // The first server-address request runs on a pool thread 2000 ms later, so `init`
            // returns without waiting on the network.
            ThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    HttpDnsRequestManager.getInstance().initServerRequest();
                }
            }, 2000);

            isSDKStart = true;

        } catch (Exception e) {
            S.LOG.e(TAG + "init, error: ", e);
        }
    }


    /**
     * SDK 反初始化
     */
    public void uninit() {
        // Stops the notify service and network monitor only; options, listener and caches survive,
        // so a later `init` can reuse them.
        ResultNotifyService.getInstance().destroy();

        stopNetworkMonitor();

        isSDKStart = false;
    }


    public boolean isSDKStart(){
        return isSDKStart;
    }


    /**
     * init
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Passing null keeps any options set earlier through `setOptions` or a previous `init`.
        init(context, null);
    }

    /**
     * setRequestStatusListener
     *
     * @param listener 监听
     */
    public void setRequestStatusListener(RequestStatusListener listener) {
        // Null is ignored here; clearing the listener needs `removeRequestStatusListener`.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void removeRequestStatusListener() {
        this.listener = null;
    }

    public RequestStatusListener getRequestStatusListener() {
        return listener;
    }

    public DnsOptions getOptions() {
        // Lazily supplies default options, so callers such as `DomainResolvePreprocessing` never
        // see null.
        if (options == null) {
            //提供默认配置
            options = DnsOptions.Builder.createSimpler();
        }
        return options;
    }

    public Context getContext() {
        return context;
    }

    public void setOptions(DnsOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    /**
     * 清理域名解析缓存
     */
    public void clearDNSCache() {
        DomainCacheManager.clearDomainCache();
    }

    /**
     * 清理服务器（SDN）缓存
     */
    public void clearServerCache() {
        ServerCacheManager.getInstance().clearIpv4ServerAddress();
        ServerCacheManager.getInstance().clearIpv6ServerAddress();
    }

    /**
     * 停止网络监听
     */
    public void stopNetworkMonitor() {
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * 通过异步的方式来获取IP
     *
     * @param domain 域名
     */
    public String getSingleIpByAsync(String domain, final SingleHttpDnsListener listener) {
        // Gives the first cached usable IP, or null when none is cached yet; a freshly resolved IP
        // reaches the caller only through the listener.
        List<String> textList = getDomainServerIpList(domain, listener);
        return CollectionUtil.isEmpty(textList) ? null : textList.get(0); //返回 最优ip 或者 复用缓存ip
    }

    /**
     * Splits domains into usable cache hits, returned at once, and domains needing a request,
     * resolved on a pool thread. For example, with ["a", "b"] where "a" is cached and valid and
     * "b" expired, it returns {a}, and the listener later gets {a, b}. When every domain is
     * cached, skipped or waiting, no task runs and the listener is never called.
     */
    private Map<String, DomainInfo> getDomainAvailableCache(List<String> domainList, final MultiHttpDnsListener listener) {
        if (CollectionUtil.isEmpty(domainList)) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getSingleIpByAsync domainList isEmpty.");
            }
            return null;
        }

        final Map<String, DomainInfo> availableCacheMap = new HashMap<>();
        // A set, so a domain listed twice is requested once.
        final Set<String> needRequestDomainSet = new HashSet<>();

        DomainResolvePreprocessing(domainList, new NFunc1<DomainInfo>() {
            @Override
            public void call(DomainInfo domainInfo) {
                if (domainInfo != null) {
                    availableCacheMap.put(domainInfo.getHost(), domainInfo);
                }
            }
        }, new NFunc1<String>() {
            @Override
            public void call(String domain) {
                needRequestDomainSet.add(domain);
            }
        });

        final DnsOptions dnsOptions = getOptions();
        if (!CollectionUtil.isEmpty(needRequestDomainSet)) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "needRequestDomainSet is :" + needRequestDomainSet.toString());
            }
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    // When enabled, domains whose cache is about to expire join the same request,
                    // so they are refreshed alongside the missing ones.
                    if(dnsOptions != null && dnsOptions.isRefreshExpiringCache()) {
                        List<String> adventDomainList = DomainCacheManager.getAdventDomain();
                        if (!CollectionUtil.isEmpty(adventDomainList)) {
                            needRequestDomainSet.addAll(adventDomainList);
                        }
                    }
                    List<DomainInfo> remoteAvailableCacheList = handlerMultiHttpDNS(new ArrayList<>(needRequestDomainSet));
                    // Built from a copy of the cached entries, so the map already returned to the
                    // caller is not changed; a remote entry replaces a cached one for the same
                    // host.
                    Map<String, DomainInfo> remoteAvailableCacheMap = new HashMap<>(availableCacheMap);
                    if (!CollectionUtil.isEmpty(remoteAvailableCacheList)) {
                        for (DomainInfo domainInfo : remoteAvailableCacheList) {
                            if (domainInfo != null && !TextUtils.isEmpty(domainInfo.getHost())) {
                                // Remote results get the same local-DNS merge that cache hits get
                                // in `DomainResolvePreprocessing`.
                                if (dnsOptions != null && dnsOptions.isDomainNeedMergeLocalDNS(domainInfo.getHost())) {
                                    domainInfo.mergeLocalDNSResult();

                                }
                                remoteAvailableCacheMap.put(domainInfo.getHost(), domainInfo);
                            }
                        }
                    }
                    // Called even when the remote request gave nothing, in which case the map
                    // holds only the cached entries.
                    if(listener != null) {
                        listener.onIpsParsed(remoteAvailableCacheMap);
                    }
                }
            });
        }
        return availableCacheMap;
    }

    /**
     * Routes each domain to one of two callbacks. Empty and blacklisted domains are dropped.
     * Missing, useless or expired entries go to `remoteRequest`. Entries still waiting for a
     * result go to neither. The rest are optionally merged with local DNS and handed to
     * `cacheHandler`.
     */
    public void DomainResolvePreprocessing(List<String> domainList, NFunc1<DomainInfo> cacheHandler, NFunc1<String> remoteRequest) {
        if (CollectionUtil.isEmpty(domainList)) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainDispatchEntity domainList isEmpty.");
            }
            return;
        }
        DnsOptions options = getOptions();
        for (String domain : domainList) {
            if (TextUtils.isEmpty(domain)) {
                if (S.LOG.showLog()) {
                    S.LOG.i(TAG + "getSingleIpByAsync domain :" + domain + "isEmpty.");
                }
                continue;
            }

            if (DomainCacheManager.isDomainInBlackList(domain)) {
                if (S.LOG.showLog()) {
                    S.LOG.i(TAG + "getSingleIpByAsync domain :" + domain + "isDomainInBlackList.");
                }
                continue;
            }

            DomainInfo textDomain = DomainCacheManager.getDomainCache(domain);
            // Expiry is tested before the waiting flag, so an expired entry is re-requested even
            // if it is marked as waiting.
            if (textDomain == null || textDomain.isUseless() || textDomain.isCacheExpires()) {
                remoteRequest.call(domain);
            } else if (textDomain.isWaiting()) {
                //缓存正在等待解析结果，跳过
                continue;
            } else {
                if (options.isDomainNeedMergeLocalDNS(domain)) {
                    textDomain.mergeLocalDNSResult();
                }
                cacheHandler.call(textDomain);
            }
        }
    }

    /**
     * 通过域名获取IP列表，先返回可用缓存，缓存不可用时异步请求
     *
     * @param domain 域名
     * @return List<String>
     */
    public List<String> getIpListByAsync(String domain, final SingleHttpDnsListener listener) {
        // Returns the cached IP list, or an empty list when nothing usable is cached; later
        // results come through the listener.
        return getDomainServerIpList(domain, listener);
    }

    private List<String> getDomainServerIpList(String domain, final SingleHttpDnsListener listener) {
        final String host = modifyDomain(domain);
        List<String> ipList = new ArrayList<>();
        List<String> domainList = new ArrayList<>();
        domainList.add(host);

        Map<String, DomainInfo> map = getDomainAvailableCache(domainList, new MultiHttpDnsListener() {
            @Override
            public void onIpsParsed(Map<String, DomainInfo> remoteAvailableCacheMap) {
                List<String> remoteIpList = new ArrayList<>();
                // The listener is not called when the remote map is empty; if the map lacks this
                // host, both callbacks receive null.
                if (remoteAvailableCacheMap != null && remoteAvailableCacheMap.size() > 0) {
                    DomainInfo remoteDomainInfo = remoteAvailableCacheMap.get(host);
                    if (remoteDomainInfo != null) {
                        remoteIpList = remoteDomainInfo.getAvailableIps();
                    }
                    if(listener != null) {
                        // Each outcome fires both callbacks: the full list and its first element,
                        // or null for each.
                        if (CollectionUtil.isEmpty(remoteIpList)) {
                            listener.onIpsParsed(null);
                            listener.onIpParsed(null);
                        } else {
                            listener.onIpsParsed(remoteIpList);
                            listener.onIpParsed(remoteIpList.get(0));
                        }
                    }
                }
            }
        });

        // Only the entry for the normalised host is read from the returned map.
        if (map != null && map.size() > 0) {
            DomainInfo domainInfo = map.get(host);
            if (domainInfo != null) {
                ipList = domainInfo.getAvailableIps();
            }
        }
        return ipList;
    }


    /**
     * Returns null for a null or empty input, otherwise the cached `DomainInfo` values, possibly
     * an empty list. The listener is called only when the remote-phase map is non-empty.
     */
    public List<DomainInfo> getMultIpsWithAsync(List<String> domainList, final MultHttpDnsListener listener) {
        if (domainList == null || domainList.size() == 0) {
            return null;
        }
        List<DomainInfo> resultList = new ArrayList<>();
        Map<String, DomainInfo> map = getDomainAvailableCache(domainList, new MultiHttpDnsListener() {
            @Override
            public void onIpsParsed(Map<String, DomainInfo> remoteAvailableCacheMap) {
                if(listener != null && remoteAvailableCacheMap != null && remoteAvailableCacheMap.size() > 0) {
                    listener.onIpsParsed(new ArrayList<DomainInfo>(remoteAvailableCacheMap.values()));
                }
            }
        });

        if (map != null && map.size() > 0) {
            resultList.addAll(new ArrayList<DomainInfo>(map.values()));
        }
        return resultList;
    }

    public Set<String> getDomainFromIp(String ip) {
        return DomainCacheManager.getDomainFromIp(ip);
    }

    /**
     * Initial capacity of the host-to-IPs map passed to the request-status listener.
     */
    private static final int LIST_INIT_COUNT = 8;

    /**
     * Passes the domains through the composite filter before requesting and releases them
     * afterwards. It returns null for empty input or when the filter leaves nothing. If an
     * exception escapes, it is logged and the empty list made up front is returned.
     */
    private List<DomainInfo> handlerMultiHttpDNS(List<String> domainList) {
        if (domainList == null || domainList.isEmpty()) {
            return null;
        }
        List<DomainInfo> domainInfoList = new ArrayList<>();
        try {
            // 过滤已经解析的域名
            domainList = (List<String>) HttpDnsDomainCompositeFilter.getInstance().handler(domainList);

            if (CollectionUtil.isEmpty(domainList)) {
                return null;
            }

            domainInfoList = getDomainInfoList(domainList);

            HttpDnsDomainCompositeFilter.getInstance().release(domainList);

        } catch (Exception e) {
            if (S.LOG.showLog()) {
                S.LOG.e(TAG + "handlerMultiHttpDNS error : " + e.getMessage());
            }
        }

        return domainInfoList;
    }

    /**
     * Sends one request and retries once if the response is null; a second null ends with null.
     * The response is parsed together with the current network type, each entry is either queued
     * for scoring or has its usable IPs chosen by `saveIps`, and every entry is published through
     * `ResultNotifyService`.
     */
    private List<DomainInfo> getDomainInfoList(List<String> domainList) {
        if (CollectionUtil.isEmpty(domainList)) {
            return null;
        }
        DomainRequestTask task = new DomainRequestTask();
        task.setDomains(domainList);
        task.setListener(listener);
        NAHttpEntity httpResponse = HttpDnsRequestManager.getInstance().getDomainResult(task);
        if (httpResponse == null) {
            httpResponse = HttpDnsRequestManager.getInstance().getDomainResult(task);
        }
        if(httpResponse == null) {
            if (S.LOG.showLog()) {
                S.LOG.i(TAG + "getDomainInfoList, httpResponse is null !");
            }
            return null;
        }

        String networkType = NetworkUtil.getNetworkType();
        String response = httpResponse.getResponse();

        if (S.LOG.showLog()) {
            S.LOG.i(TAG + "handlerMultiHttpDNS /d response: " + response);
        }
        List<DomainInfo> domainInfoList = DomainInfo.parseDomainInfoList(response, networkType);
        // Collects host-to-usable-IPs pairs for `requestSuccess` on the status listener.
        Map<String, List<String>> domainResultMap = new HashMap<>(LIST_INIT_COUNT);
        if (domainInfoList == null || domainInfoList.isEmpty()) {
            return null;
        }

        for (DomainInfo domainInfo : domainInfoList) {
            if (domainInfo == null) {
                continue;
            }

            // A scored entry stays pending in the returned list, while a separate `DomainInfo`
            // built from it is cached and sorted by RTT on a pool thread.
            if (domainInfo.isScore()) {
                // mark as pending and score a copy in the background
                domainInfo.setPending(true);
                final DomainInfo rttScoreInfo = new DomainInfo(domainInfo);
                ThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        DomainCacheManager.setDomainCache(rttScoreInfo);
                        RttScoreManager.getInstance().sort(rttScoreInfo);
                    }
                });
            } else {
                // Unscored entries get their usable IPs chosen at once by the current IP stack
                // type.
                domainInfo = saveIps(domainInfo);
            }

            ResultNotifyService.getInstance().notifyDomainResult(domainInfo);
            domainResultMap.put(domainInfo.getHost(), domainInfo.getAvailableIps());
        }

        if (listener != null) {
            // Reports the request URL, the requested domains as text, the response code, the raw
            // body and the host-to-IPs map.
            listener.requestSuccess(httpResponse.getUrl(), domainList.toString(), httpResponse.getResponseCode(), response, domainResultMap);
        }

        return domainInfoList;
    }

    /**
     * Sets usable IPs from the current IP stack type: IPv4 only uses `getIps`, IPv6 only uses
     * `getIpv6s`, and dual stack merges both. Under dual stack the merge order follows the scoring
     * preference, with IPv6 merged first when it equals "ipv6". Any other stack type leaves the
     * usable IPs unchanged, and the pending flag is cleared in every case. It returns null for a
     * null entry or an empty host.
     */
    public static DomainInfo saveIps(DomainInfo domainInfo) {

        if (domainInfo == null || TextUtils.isEmpty(domainInfo.getHost())) {
            return null;
        }
        IpStackType netType = ServerCacheManager.getInstance().getCurrentIpStackType();
        switch (netType){
            case NETWORK_IPV4:
                domainInfo.setAvailableIps(domainInfo.getIps());
                break;
            case NETWORK_IPV6:
                domainInfo.setAvailableIps(domainInfo.getIpv6s());
                break;
            case NETWORK_IPV4_AND_IPV6:
                 if (TextUtils.equals(domainInfo.getScorePrefer(), "ipv6")) {
                    domainInfo.mergeIpv6Result();
                    domainInfo.mergeIpv4Result();
                } else {
                    domainInfo.mergeIpv4Result();
                    domainInfo.mergeIpv6Result();
                }
                break;
            default:
                break;
        }

        domainInfo.setPending(false); // 解析完成，清除等待标记
        return domainInfo;
    }

    /**
     * Reacts only to a real change of non-empty network type. The first type seen is just
     * recorded, because `init` has already scheduled the server request. Afterwards, for example
     * "wifi" then "4g", the previous type becomes "wifi" and scoring for it is finished. The
     * server addresses are then cleared and requested again after 500 ms.
     */
    public void updateCached() {
        // get current network type
        final String networkType = NetworkUtil.getNetworkType();
        if (TextUtils.isEmpty(networkType)) {
            return;
        }

        if (networkType.equals(currentNetworkType)) {
            return;
        }

        if(isFirstStart) {
            isFirstStart = false;
            currentNetworkType = networkType;
            return; // 首次只记录网络类型，server请求已在init中安排
        }

        DNSLog.i("networkType : " + networkType + "  preNetworkType : " + currentNetworkType);

        preNetworkType = currentNetworkType;
        currentNetworkType = networkType;

        // finish current score
        finishCurrentScore(preNetworkType);

        // clear ServerAddress and request it again
        ServerCacheManager.getInstance().clearAllServerAddress();
        // Requests fresh server addresses after a short delay once the old ones have been cleared.
        HttpDnsRequestManager.getInstance().serverRequest(DELAY_CHANGE_NETWORK);
    }

    private static final int DELAY_CHANGE_NETWORK = 500;

    private void finishCurrentScore(String networkType) {
        if (isFirstStart) {
            return;
        }
        RttScoreManager.getInstance().finishCurrentScore(networkType);
    }

    /**
     * Asks the domain cache for the domains to update for the previous network type and
     * re-resolves them on a pool thread, so the caller does not block on the request.
     */
    public void refreshPreDomain() {
        final List<String> preDomainList = DomainCacheManager.updateWhenNetworkChange(preNetworkType);
        // refresh domain
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                handlerMultiHttpDNS(preDomainList);
            }
        });
    }

    private String modifyDomain(String domain) {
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

    /**
     * 设置IP类型变化侦听器
     */
    public void setIpStackTypeListener(IpStackTypeListener _listener) {
        // The listener is held by `HttpDnsRequestManager`, not by this service.
        HttpDnsRequestManager.getInstance().setIpStackTypeListener(_listener);
    }

    public void removeIpStackTypeListener() {
        HttpDnsRequestManager.getInstance().removeIpStackTypeListener();
    }

    /**
     * 设置IP探测侦听器
     */
    public void setDetectIpsListener(DetectIpsListener _listener) {
        // Held by `RttScoreManager`, which also runs the RTT scoring used for scored domains.
        RttScoreManager.getInstance().setDetectIpsListener(_listener);
    }

    public void removeDetectIpsListener() {
        RttScoreManager.getInstance().removeDetectIpsListener();
    }

    /**
     * 局部测速。
     */
    public void detectIps(List<String> ips, DetectIpsListener _listener) {
        // Measures only the given IPs and reports to the supplied listener, separately from domain
        // scoring.
        RttScoreManager.getInstance().detectIps(ips, _listener);
    }
}
