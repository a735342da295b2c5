/*
 * An SMS code reply for a phone number, tagged with type 2 through TypedResponse.
 */
package com.netease.mpay.server.response;

public class SmsCodeResponse extends TypedResponse {
	public String code;

    public String phone;

	public SmsCodeResponse(String phone, String code) {
		super(2);
        this.phone = phone;
		this.code = code;
	}
}
