/*
 * Settings for the DNS service: the private constructor means instances come only from Builder,
 * whose setters write straight into one DnsOptions and return the builder for chaining. build also
 * pushes the debug flag into the shared logger, so building options changes logging for the whole
 * SDK. DomainCacheManager and DomainInfo read these values through
 * HttpDnsService.getInstance().getOptions().
 */
package com.netease.httpdns.configuration;

import com.netease.httpdns.http.HttpUtil;
import com.netease.httpdns.http.IHttpRequest;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's settings, made with {@link Builder}.
 */
public class DnsOptions {

    /**
     * A caller's own ordering of a domain's IPs; when set, the built-in race is not used.
     */
    public interface CustomSort {
        List<String> sort(String host, List<String> ips);
    }

    /**
     * Both servers default to the same HttpUtil address until the builder sets one.
     */
    private String defaultServer = HttpUtil.HOST_ADDRESS;
    private String defaultIpv6Server = HttpUtil.HOST_ADDRESS;
    /**
     * Default request timeout of 12000, which the builder's setter takes as milliseconds.
     */
    private int httpTimeOut = 12000;
    private boolean openScore;
    private boolean openIpv6Request;
    private boolean openScope;
    /**
     * The only flag that starts true; every other boolean starts false.
     */
    private boolean refreshExpiringCache = true;
    private boolean debug;
    /**
     * Lists start empty rather than null, so contains checks here and in DomainCacheManager never
     * meet a null list.
     */
    private List<String> mergeLocalDNSDomains = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();
    private List<String> preResolveDomains = new ArrayList<>();
    private CustomSort customSort;
    private IHttpRequest httpRequest;

    private DnsOptions() {
    }

    public String getDefaultServer() {
        return defaultServer;
    }

    public String getDefaultIpv6Server() {
        return defaultIpv6Server;
    }

    public int getHttpTimeOut() {
        return httpTimeOut;
    }

    public boolean isOpenScore() {
        return openScore;
    }

    public boolean isOpenIpv6Request() {
        return openIpv6Request;
    }

    public boolean isOpenScope() {
        return openScope;
    }

    public boolean isRefreshExpiringCache() {
        return refreshExpiringCache;
    }

    /**
     * Null guard before contains; with an empty merge list every domain answers false.
     */
    public boolean isDomainNeedMergeLocalDNS(String domain) {
        return domain != null && mergeLocalDNSDomains.contains(domain);
    }

    /**
     * Returns the stored list itself, so a caller sees any later change to it.
     */
    public List<String> getBlackList() {
        return blackList;
    }

    public List<String> getPreResolveDomains() {
        return preResolveDomains;
    }

    public CustomSort getCustomSort() {
        return customSort;
    }

    public IHttpRequest getHttpRequest() {
        return httpRequest;
    }

    @Override
    public String toString() {
        // Leaves out the custom sort, the HTTP client and the debug flag.
        return "DnsOptions{server=" + defaultServer + ", ipv6Server=" + defaultIpv6Server
                + ", httpTimeOut=" + httpTimeOut + ", openScore=" + openScore
                + ", openIpv6Request=" + openIpv6Request + ", openScope=" + openScope
                + ", refreshExpiringCache=" + refreshExpiringCache
                + ", mergeLocalDNSDomains=" + mergeLocalDNSDomains + ", blackList=" + blackList
                + ", preResolveDomains=" + preResolveDomains + "}";
    }

    public static class Builder {
        /**
         * The builder owns a single instance, and build hands that same object out, so setter
         * calls made after build still change it.
         */
        private final DnsOptions options = new DnsOptions();

        /**
         * The default settings.
         */
        public static DnsOptions createSimpler() {
            // A builder with no setter called, so every field keeps the default given above.
            return new Builder().build();
        }

        public Builder setDefaultServer(String server) {
            options.defaultServer = server;
            return this;
        }

        public Builder setDefaultIpv6Server(String server) {
            options.defaultIpv6Server = server;
            return this;
        }

        public Builder setHttpTimeOut(int millis) {
            options.httpTimeOut = millis;
            return this;
        }

        public Builder setOpenScore(boolean openScore) {
            options.openScore = openScore;
            return this;
        }

        public Builder setOpenIpv6Request(boolean openIpv6Request) {
            options.openIpv6Request = openIpv6Request;
            return this;
        }

        public Builder setOpenScope(boolean openScope) {
            options.openScope = openScope;
            return this;
        }

        public Builder setRefreshExpiringCache(boolean refresh) {
            options.refreshExpiringCache = refresh;
            return this;
        }

        public Builder setMergeLocalDNSDomains(List<String> domains) {
            // Each list setter copies its argument, so later edits to the caller's list do not
            // reach the options; a null argument makes the ArrayList constructor throw.
            options.mergeLocalDNSDomains = new ArrayList<>(domains);
            return this;
        }

        public Builder setBlackList(List<String> domains) {
            options.blackList = new ArrayList<>(domains);
            return this;
        }

        public Builder setPreResolveDomains(List<String> domains) {
            options.preResolveDomains = new ArrayList<>(domains);
            return this;
        }

        public Builder setCustomSort(CustomSort customSort) {
            options.customSort = customSort;
            return this;
        }

        public Builder setHttpRequest(IHttpRequest httpRequest) {
            options.httpRequest = httpRequest;
            return this;
        }

        public Builder setDebug(boolean debug) {
            options.debug = debug;
            return this;
        }

        public DnsOptions build() {
            // The global logger's debug switch follows this builder's flag at build time: false
            // unless setDebug(true) was called.
            S.LOG.setDebug(options.debug);
            return options;
        }
    }
}
