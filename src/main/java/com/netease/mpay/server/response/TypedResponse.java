/*
 * Adds an int type tag; its package-private constructor means only classes in this package can set
 * it.
 */
package com.netease.mpay.server.response;

public class TypedResponse extends BaseResponse {
	public int type;

	TypedResponse(int type) {
		this.type = type;
	}
}
