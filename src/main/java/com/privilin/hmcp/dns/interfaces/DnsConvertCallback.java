package com.privilin.hmcp.dns.interfaces;

/**
 * Told when the stream paths have had their hosts replaced by addresses.
 */
public interface DnsConvertCallback {
    void convertFinish();
}
