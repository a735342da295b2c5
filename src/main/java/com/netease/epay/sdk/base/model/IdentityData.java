package com.netease.epay.sdk.base.model;

/**
 * The answer to an identity query.
 */
public class IdentityData {
    public IdentityInfo identityInfo;
}
