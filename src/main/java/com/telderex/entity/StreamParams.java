/*
 * Holds the integer codes for one video stream setup. Each code is read and set on its own through
 * plain accessors, with no range checks or rules linking fields, and toString prints them for
 * logs.
 */
package com.telderex.entity;

public class StreamParams {
    /**
     * 云游戏设定的分辨率	6	分辨率索引
     独显:        HD:0            FHD:1              2k:2
     集显:        HD:3             FHD-HD:4      FHD-FHD:5    4K-HD:6      4K-FHD:7
     MB:3.2/5     MB:3.0/16     集显1080P强制开启编码16Mb
     */
    private int resolution;
    /**
     * 帧率，默认60FPS	60	帧率（X-Launch使用）
     <p/>
     独显:30,60,90,120
     集显:30,60,90,120
     */
    private int FPS;
    /**
     * 设置云游戏的画质	1	画质索引
     * 集显弱网强制0
     */
    private int videoLevel;
    /**
     * 云游戏是H264或H265编码	1	编码格式索引（X-Launch使用）0：H264，1：H265
     */
    private int AVC;
    /*是否打开劣化拉流1是0否,默认劣化0*/
    private int stream;
    /*流比例1/2不变1/1*/
    private int orientation;
    /*是否开启异形屏1打开0关闭，默认关闭*/
    private int cutout;

    public int getAVC() {
        return AVC;
    }

    public int getCutout() {
        return cutout;
    }

    /**
     * Returns 0 on a new instance, because the field has no initialiser. This class never applies
     * the 60 frames per second named in the field note; only setFPS changes the value.
     */
    public int getFPS() {
        return FPS;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getResolution() {
        return resolution;
    }

    public int getStream() {
        return stream;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    /**
     * Stores the codec index as given. Values other than the two documented ones are kept, not
     * rejected.
     */
    public void setAVC(int AVC) {
        this.AVC = AVC;
    }

    public void setCutout(int cutout) {
        this.cutout = cutout;
    }

    public void setFPS(int FPS) {
        this.FPS = FPS;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The value is an index, not a pixel size. Any int is accepted, so a value outside the
     * documented indices passes through unchanged to whoever reads it.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }


    @Override
    public String toString() {
        // Prints each field as its raw integer code. For example, a new instance shows
        // resolution=0, FPS=0 and 0 for every other field.
        return "StreamParams{" +
                "resolution=" + resolution +
                ", FPS=" + FPS +
                ", videoLevel=" + videoLevel +
                ", AVC=" + AVC +
                ", stream=" + stream +
                ", orientation=" + orientation +
                ", cutout=" + cutout +
                '}';
    }
}
