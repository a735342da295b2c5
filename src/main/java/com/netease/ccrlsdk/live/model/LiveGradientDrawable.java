/*
 * GradientDrawable that also holds a bgImg string, which callers set and read through accessors
 * and test with onlyShowBgImg.
 */
package com.netease.ccrlsdk.live.model;

import android.graphics.drawable.GradientDrawable;

import meltefen.StringUtil;

public class LiveGradientDrawable extends GradientDrawable {

    /**
     * Starts as an empty string rather than null.
     */
    public String bgImg = "";

    public String getBgImg() {
        return this.bgImg;
    }

    public boolean onlyShowBgImg() {
        return StringUtil.isNotEmptyOrNull(this.bgImg);
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

}
