/*
 * Server reply carrying an account name and its password, both set once by the constructor.
 */
package com.netease.mpay.server.response;

public class AccountCredentialResponse extends BaseResponse {

	public AccountCredentialResponse(String account, String password) {
		this.account = account;
		this.password = password;
	}

    public String account, password;
}
