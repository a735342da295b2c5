package com.privilin.hmcp.dns.entity;

import java.util.List;

/**
 * The service's answer to a DNS request: per host a code (0 = resolved) and address lists by
 * type (1 = IPv4, 2 = IPv6).
 */
public class DnsRequestIpResult {

    public int code;
    public String msg;
    public List<Result> result;

    public static class Result {
        public String host;
        public int code;
        public List<Data> data;

        public static class Data {
            public int type;
            public List<String> ip;
        }
    }
}
