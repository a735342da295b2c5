package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * Reply to the bind-phone request (sid 3, cid 27): rcode 0 means bound, mobile is the bound number.
 */
public class BindPhoneInfo extends JsonModel {
    public int rcode = -1;
    public String mobile;

    @Override
    public String toString() {
        return "BindPhoneInfo{rcode=" + rcode + ", mobile=" + mobile + "}";
    }
}
