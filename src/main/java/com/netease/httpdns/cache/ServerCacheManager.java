package com.netease.httpdns.cache;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.module.ServerAddress;
import com.netease.httpdns.provider.dal.manager.DNSServerManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.IpTypeUtil;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The resolve servers in use: the default server from the options (for the server list itself)
 * and the lists the service answered, with the IP stack they were fetched over.
 */
public class ServerCacheManager {
    private static final ServerCacheManager INSTANCE = new ServerCacheManager();
    private static final String PREFER_IPV6 = "ipv6";

    private volatile List<ServerAddress> ipv4Servers = new ArrayList<>();
    private volatile List<ServerAddress> ipv6Servers = new ArrayList<>();
    private volatile IpStackType currentIpStackType = IpStackType.NETWORK_IPV4;
    private volatile boolean ipv6Prefer;

    public static ServerCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes a server-list answer; false when it holds no server.
     */
    public synchronized boolean saveDnsServer(DNSServer dnsServer) {
        if (dnsServer == null) {
            return false;
        }
        Map<IpStackType, List<ServerAddress>> servers = ServerAddress.getServerAddressesFromResponse(dnsServer.getResponse());
        if (servers == null || servers.get(IpStackType.NETWORK_IPV4_AND_IPV6).isEmpty()) {
            return false;
        }
        ipv4Servers = servers.get(IpStackType.NETWORK_IPV4);
        ipv6Servers = servers.get(IpStackType.NETWORK_IPV6);
        currentIpStackType = dnsServer.getIpStackType();
        ipv6Prefer = PREFER_IPV6.equals(servers.get(IpStackType.NETWORK_IPV4_AND_IPV6).get(0).getPrefer());
        if (S.LOG.showLog()) {
            S.LOG.i("[ServerCacheManager]saveDnsServer, ipv4: " + ipv4Servers + ", ipv6: " + ipv6Servers);
        }
        return true;
    }

    /**
     * Loads the stored list for the current network, for when another process is fetching it.
     */
    public void updateServerCacheFromDataBase() {
        saveDnsServer(DNSServerManager.getInstance().query(NetworkUtil.getNetworkType()));
    }

    /**
     * "host:443" of the default server, for the server-list request.
     */
    public String getDefaultRequestUrl(boolean ipv6) {
        String server = getSurveyUrl(ipv6);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return new ServerAddress(server).getRequestUrl(IpTypeUtil.isIpv6(server));
    }

    /**
     * The default server's host, the target of the reachability probe.
     */
    public String getSurveyUrl(boolean ipv6) {
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        return ipv6 ? options.getDefaultIpv6Server() : options.getDefaultServer();
    }

    /**
     * "host:443" of the first server of the family not yet tried by this request, or null.
     */
    public String getRequestUrl(boolean ipv6, List<String> usedServers) {
        for (ServerAddress address : ipv6 ? ipv6Servers : ipv4Servers) {
            String url = address.getRequestUrl(ipv6);
            if (url != null && (usedServers == null || !usedServers.contains(url))) {
                return url;
            }
        }
        return null;
    }

    public IpStackType getCurrentIpStackType() {
        return currentIpStackType;
    }

    public boolean isIpv6Prefer() {
        return ipv6Prefer;
    }

    public void resetAllStatusCache() {
        currentIpStackType = IpStackType.NETWORK_IPV4;
        ipv6Prefer = false;
    }

    public void clearIpv4ServerAddress() {
        ipv4Servers = new ArrayList<>();
    }

    public void clearIpv6ServerAddress() {
        ipv6Servers = new ArrayList<>();
    }

    public void clearAllServerAddress() {
        clearIpv4ServerAddress();
        clearIpv6ServerAddress();
        resetAllStatusCache();
    }
}
