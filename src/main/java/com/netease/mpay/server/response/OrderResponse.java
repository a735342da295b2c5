/*
 * Order reply: an int result code plus a PayInfo holding a name, an int size and a digest string.
 */
package com.netease.mpay.server.response;

public class OrderResponse extends BaseResponse {
	public int resultCode;
	public PayInfo payInfo;

	public static class PayInfo {
		public String name;
		public int size;
		public String digest;

		public PayInfo(String name, int size, String digest) {
			this.name = name;
			this.size = size;
			this.digest = digest;
		}

	};
}
