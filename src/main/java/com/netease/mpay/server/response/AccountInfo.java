/*
 * Account details layered on the bind status: account id, mobile, nickname and avatar URL.
 */
package com.netease.mpay.server.response;

public class AccountInfo extends BindStatusResponse {
    public String accountId;
    public String mobile;
    public String nickname;
    public String avatarUrl;
}
