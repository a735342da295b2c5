/*
 * Carries one image reference for chat content: a URL, a kind chosen from the TYPE_ constants, and
 * start and end integers kept exactly as given. CHAT_IMAGE_SIZE is fixed once, when the class
 * loads, from the app context's scaledDensity, so that context must exist before the class is
 * first touched. For example, a scaledDensity of 3.0 gives (int)(60 + 0.5) = 60, which is then
 * doubled to 120.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

import meltefen.AppContextHolder;

import java.io.Serializable;

public class UrlImage implements Serializable {

    /**
     * 礼物图标
     */
    public static final int TYPE_GIFT = 0;

    /**
     * 徽牌
     */
    public static final int TYPE_NAMEPLATE = 1;

    /**
     * 普通pcorner
     */
    public static final int TYPE_PCORNER = 2;

    /**
     * mgpcorner
     */
    public static final int TYPE_MGIFT = 3;

    /**
     * 聊天图片
     */
    public static final int TYPE_CHAT_IMAGE = 4;

    /**
     * 表情
     */
    public static final int TYPE_CUSTOM_FACE = 5;


    /**
     * 世界频道led灯
     */
    public static final int TYPE_ENT_LAMP_ICON = 8;

    /**
     * 手游的定制礼物
     */
    public static final int TYPE_ENT_DIY_GIFT = 7;

    /**
     * 自定义图片土司
     */
    public static final int TYPE_ACTIVE = 9;
    /**
     * 活动贺图
     */
    public static final int TYPE_ENT_STAMP = 10;

    /**
     * 图片预览规格,图片的长宽为DENSITY * 20，再乘以2
     */
    public static final int CHAT_IMAGE_SIZE = (int) ((AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity * 20.0F) + 0.5f) * 2;


    public int start;
    public int end;
    public String url = "";

    /**
     * Defaults to TYPE_GIFT, but the only constructor always overwrites it with the value passed
     * in.
     */
    public int type = TYPE_GIFT;


    public UrlImage(int start, int end, String url, int type) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.type = type;
    }

}
