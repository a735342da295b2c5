/*
 * Root type of the responses; the protected constructor allows creation only from subclasses or
 * this package.
 */
package com.netease.mpay.server.response;

public class BaseResponse {

	protected BaseResponse() {
	}
}
