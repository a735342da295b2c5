/*
 * Generic result with a code and a message; success stays false until it is set.
 */
package com.netease.mpay.server.response;

public class ResultResponse extends BaseResponse {

	public boolean success = false;
	public int code;
	public String message;
}
