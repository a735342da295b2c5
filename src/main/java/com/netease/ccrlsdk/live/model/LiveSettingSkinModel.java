/*
 * Describes one skin configuration as a tree of image and text beans: header, body, close and
 * start images, three quality images each paired with a _p variant, plus a tips block and a user
 * block. SkinModel builds it from the main object of a skin JSON with JsonModel.parseObject, so
 * field names, underscores included, are kept exactly as written. Every field can also be reached
 * through a plain getter and setter.
 */
package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

public class LiveSettingSkinModel implements Serializable {

    /**
     * All fields start null and stay null until set, so callers of the getters must check before
     * reading img or text.
     */
    public ImgBean body;
    public ImgBean close;
    public ImgBean header;
    /**
     * Quality levels come in pairs, such as quality_blue and quality_blue_p, and each member of a
     * pair is a separate ImgBean that can be set on its own.
     */
    public ImgBean quality_blue;
    public ImgBean quality_blue_p;
    public ImgBean quality_high;
    public ImgBean quality_high_p;
    public ImgBean quality_super;
    public ImgBean quality_super_p;
    public ImgBean start;
    public TipsBean tips;
    public UserBean user;

    public ImgBean getBody() {
        return body;
    }

    public ImgBean getClose() {
        return close;
    }

    public ImgBean getHeader() {
        return header;
    }

    public ImgBean getQuality_blue() {
        return quality_blue;
    }

    public ImgBean getQuality_blue_p() {
        return quality_blue_p;
    }

    public ImgBean getQuality_high() {
        return quality_high;
    }

    public ImgBean getQuality_high_p() {
        return quality_high_p;
    }

    public ImgBean getQuality_super() {
        return quality_super;
    }

    public ImgBean getQuality_super_p() {
        return quality_super_p;
    }

    public ImgBean getStart() {
        return start;
    }

    public TipsBean getTips() {
        return tips;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Setters store the given bean reference as is, so later changes to that bean show through
     * this model.
     */
    public void setBody(ImgBean body) {
        this.body = body;
    }

    public void setClose(ImgBean close) {
        this.close = close;
    }

    public void setHeader(ImgBean header) {
        this.header = header;
    }

    public void setQuality_blue(ImgBean quality_blue) {
        this.quality_blue = quality_blue;
    }

    public void setQuality_blue_p(ImgBean quality_blue_p) {
        this.quality_blue_p = quality_blue_p;
    }

    public void setQuality_high(ImgBean quality_high) {
        this.quality_high = quality_high;
    }

    public void setQuality_high_p(ImgBean quality_high_p) {
        this.quality_high_p = quality_high_p;
    }

    public void setQuality_super(ImgBean quality_super) {
        this.quality_super = quality_super;
    }

    public void setQuality_super_p(ImgBean quality_super_p) {
        this.quality_super_p = quality_super_p;
    }

    public void setStart(ImgBean start) {
        this.start = start;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Holds one image string; every ImgBean field in the model uses this same shape.
     */
    public static class ImgBean {
        public String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Tips block with two independent strings; either may be null.
     */
    public static class TipsBean {
        public String content;
        public String text;

        public String getContent() {
            return content;
        }

        public String getText() {
            return text;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * User block that pairs an image string with a text string.
     */
    public static class UserBean {
        public String img;
        public String text;

        public String getImg() {
            return img;
        }

        public String getText() {
            return text;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
