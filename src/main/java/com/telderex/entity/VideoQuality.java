/*
 * Holds a switch for the bitrate set in the cloud, plus two level numbers, all set and read
 * through plain accessors.
 */
package com.telderex.entity;

/**
 * No field has an initialiser, so a new instance has enable false and both levels at 0. That 0
 * lies outside the 1 to 3 range given for downVideoLevel.
 */
public class VideoQuality {
    /**
     * 是否开启请求云端设置的码率
     */
    private boolean enable;
    /**
     * 云端最终生效的码率
     */
    private int videoLevel;
    /**
     * 码率等级 1或2或3
     */
    private int downVideoLevel;

    public int getDownVideoLevel() {
        return downVideoLevel;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setDownVideoLevel(int downVideoLevel) {
        this.downVideoLevel = downVideoLevel;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    @Override
    public String toString() {
        // Labels enable as Enable in the output, so searches in logs must match that spelling.
        return "VideoQuality{" +
                "Enable=" + enable +
                ", videoLevel=" + videoLevel +
                ", downVideoLevel=" + downVideoLevel +
                '}';
    }
}
