/*
 * Error reply with a message and a code; it counts as empty when the message is null or
 * zero-length.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

public class ErrorResponse extends BaseResultResponse {
	public String message;
	public int errorCode;

	public boolean isEmpty() {
		return TextUtils.isEmpty(message);
	}
}
