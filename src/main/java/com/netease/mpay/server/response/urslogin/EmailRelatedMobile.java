package com.netease.mpay.server.response.urslogin;

/**
 * A mobile number linked to an e-mail account: its id on the server and the masked number shown.
 */
public class EmailRelatedMobile {
    public String mobileId;
    public String mobile;

    public EmailRelatedMobile(String mobileId, String mobile) {
        this.mobileId = mobileId;
        this.mobile = mobile;
    }
}
