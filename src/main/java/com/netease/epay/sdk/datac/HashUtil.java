package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.util.DigestUtil;

/** Hashes ids before they go into tracking events. */
public class HashUtil {
    public static String getMD5(String text) {
        return DigestUtil.getMD5(text);
    }
}
