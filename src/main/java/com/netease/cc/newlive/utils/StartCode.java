package com.netease.cc.newlive.utils;

/**
 * StartCode
 */

public class StartCode {

    /**
     * Annex B NAL unit start code prefix.
     */
    public static final byte[] START_CODE = new byte[]{0, 0, 0, 1};
}
