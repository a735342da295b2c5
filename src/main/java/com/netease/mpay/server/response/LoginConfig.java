/*
 * Plain holder of login response values, defaulting to false, -1 and null until filled.
 */
package com.netease.mpay.server.response;

public class LoginConfig extends BaseResponse {
    public boolean accountEnabled = false;
    public int sdkVersion = -1;
    public boolean forceUpdate = false; 
    public boolean skipVerify = false;
    public String token = null;
    public String userName = null;
}
