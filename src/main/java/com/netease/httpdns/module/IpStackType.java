/*
 * Which IP families a network offers: IPv4 only, IPv6 only, or both.
 */
package com.netease.httpdns.module;

public enum IpStackType {
    NETWORK_IPV4,
    NETWORK_IPV6,
    NETWORK_IPV4_AND_IPV6
}
