/*
 * Holds one token string returned by the server.
 */
package com.netease.mpay.server.response;

public class TokenResponse extends BaseResponse {

	public String token;
}
