package com.privilin.hmcp.dns.interfaces;

import com.privilin.hmcp.dns.entity.DnsRequestIpResult;

import java.util.List;

/**
 * Gets the answer of the service's DNS request ("307").
 */
public interface OnDnsRequestServiceIpListener {
    void dnsRequestIpResult(List<DnsRequestIpResult.Result> results);

    void dnsRequestIpError(String errorCode, String errorMsg);
}
