/*
 * Serializable record for one banner slide: picture, link and share metadata plus room and channel
 * ids, all as public fields. The BANNER_TYPE values are ints, while mType holds the type as a
 * String.
 */
package com.netease.cc.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    public static final int BANNER_TYPE_ENTER_ROOM = 0;     // 进入直播间
    public static final int BANNER_TYPE_BROWSE_WEB = 1;     // 浏览网页
    public static final int BANNER_TYPE_DEFAULT = 2;         // 默认类型
    public static final int BANNER_TYPE_OTHER = 3;         // 其他

    public String mId; // 轮换图id
    public String mType; // 轮换图类型
    public String mPicUrl; // 图片地址
    public String mLinkUrl; // 跳转url
    public String mShareTitle; // 分享标题
    public String mShareDetail; // 分享描述信息
    public String mSharePicPath; // 分享图片地址
    public String mRoomId;
    public String mChannelId;
    public String mNum; // 编号
    public int mShare_enabled; // 是否开启分享
    public String mImageKey; // 轮换图 cache key

    public BannerInfo() {
    }

    /**
     * Parameter order differs from field order: picture and link come first, id and type sit in
     * the middle, and the share fields come last. Most arguments are Strings, so swapped arguments
     * compile without any error.
     */
    public BannerInfo(String mPicUrl, String mLinkUrl, String mRoomId, String mChannelId, String mNum, String mId, String mType,
                      int mShare_enabled, String mSharePicPath,
                      String mShareTitle, String mShareDetail) {
        super();
        this.mPicUrl = mPicUrl;
        this.mLinkUrl = mLinkUrl;
        this.mRoomId = mRoomId;
        this.mChannelId = mChannelId;
        this.mNum = mNum;
        this.mId = mId;
        this.mType = mType;
        this.mShare_enabled = mShare_enabled;
        this.mSharePicPath = mSharePicPath;
        this.mShareTitle = mShareTitle;
        this.mShareDetail = mShareDetail;
    }
}
