/*
 * Holds a single login token string.
 */
package com.netease.mpay.server.response;

public class SmsTokenResponse extends BaseResponse {
	public String loginToken;
}
