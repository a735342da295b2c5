package com.netease.epay.sdk.base.model;

/**
 * The answer to query_fingerprint.htm.
 */
public class FingerprintStatus {
    public FingerprintDto fingerprintPermissionDto;
}
