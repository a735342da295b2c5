package com.netease.epay.sdk.router;

/**
 * The server's check of an outer URL: legal, and where to go.
 */
public class UrlValidateResult {
    public boolean legal;
    public String redirectUrl;
}
