package com.privilin.hmcp.beans;

/**
 * The app's user.
 */
public class UserInfo {
    public String userId;
    public String userToken;
}
