/*
 * Holds a nonce, a timestamp and a signature, and toString prints all three quoted under the label
 * WeixinSignInfoResp.
 */
package com.netease.mpay.server.response;

public class WeixinSignInfo {
	
	public String nonceStr;
	public String timestamp;
	public String signature;
	
	@Override
	public String toString() {
		return "WeixinSignInfoResp{" +
				"nonceStr='" + nonceStr + '\'' +
				", timestamp='" + timestamp + '\'' +
				", signature='" + signature + '\'' +
				'}';
	}
}
