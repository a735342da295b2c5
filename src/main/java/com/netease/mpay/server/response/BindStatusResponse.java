/*
 * Whether an account is bound, with the bind token that goes with it.
 */
package com.netease.mpay.server.response;

public class BindStatusResponse extends BaseResponse {
    public boolean bound;
    public String bindToken;
}
