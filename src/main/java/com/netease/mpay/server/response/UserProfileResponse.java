/*
 * Profile fields held as boxed types, so any of them can be null, unlike primitives.
 */
package com.netease.mpay.server.response;

public class UserProfileResponse extends BaseResponse {

    public String email;
    public Integer level;
    public Boolean hasPassword;
    public String mobile;
    public Boolean hasBound;
    public Integer status;
    public Boolean verified;
}
