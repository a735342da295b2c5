package com.netease.ntunisdk.core.network;

/**
 * The address a host name resolved to, used in place of the name when a request is sent.
 */
public class ResolveDnsResult {
    public final String host;
    public final String ip;

    public ResolveDnsResult(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }
}
