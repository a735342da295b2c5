/*
 * Serializable login session holding a token and the user id it belongs to.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;

public class AuthSession extends BaseResponse implements Serializable {
    public String token;
    public String userId;
}
