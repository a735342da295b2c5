package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * Certify order for the Alipay (Zhima) face check: biz_no names the order, appid and url build the
 * alipays:// link that opens it.
 */
public class ZhimaVerifyInfo extends JsonModel {
    public String biz_no;
    public String appid;
    public String url;

    @Override
    public String toString() {
        return "ZhimaVerifyInfo{biz_no=" + biz_no + ", appid=" + appid + ", url=" + url + "}";
    }
}
