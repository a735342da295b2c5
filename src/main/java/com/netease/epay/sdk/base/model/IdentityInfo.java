package com.netease.epay.sdk.base.model;

/**
 * The user's real-name identity as the server knows it.
 */
public class IdentityInfo {
    public boolean identified;
    public String trueName;
    public String trueNameMask;
}
