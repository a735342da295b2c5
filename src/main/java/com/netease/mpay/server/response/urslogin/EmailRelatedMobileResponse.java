/*
 * Response that carries an email address and the mobile entries related to it; the list starts
 * empty.
 */
package com.netease.mpay.server.response.urslogin;

import com.netease.mpay.server.response.BaseResponse;

import java.util.ArrayList;

public class EmailRelatedMobileResponse extends BaseResponse {
    public String email;
    public ArrayList<EmailRelatedMobile> relatedMobiles = new ArrayList<>();
}
