/*
 * Holds the token and nonce returned for a URS binding request.
 */
package com.netease.epay.sdk.bindurs.model;

public class BindUrsAccountResp {
    public String token;
    public String nonce;
}
