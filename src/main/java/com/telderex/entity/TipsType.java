/*
 * Holds the modes and flags that control download and queue prompts, plus a minute count. All are
 * read and written through plain accessors with no validation.
 */
package com.telderex.entity;

/**
 * install and playDownloaded start at 1, the three booleans start false and changeMin starts at 0.
 * A new TipsType therefore reports both prompt modes as 1.
 */
public class TipsType {
    /**
     * 是否安装软件检测文件夹弹窗（0关闭，1自动删除，2弹窗让用户选择，3关闭窗口引导）
     */
    private int install = 1;
    /**
     * 是否显示快速排队，秒玩游戏弹窗（0不显示，1显示）
     */
    private int playDownloaded = 1;
    /**
     * 指示是否允许用户加入下载队列的提示或通知（如果为 true，则允许用户加入下载队列，并且会提示或通知用户）
     */
    private boolean joinDownTips;
    /**
     * 用户在取消下载后换了游戏下载条目不能再下载当前游戏的时间，单位为分钟
     */
    private int changeMin;
    /**
     * 表示用户取消游戏下载后，在一段时间内将无法再次尝试下载该游戏
     */
    private boolean autoChange;
    /**
     * 在取消排队后再换了一个排队条目不能显示下载条目
     */
    private boolean showQueueDownload;

    public int getChangeMin() {
        return changeMin;
    }

    public int getInstall() {
        return install;
    }

    public int getPlayDownloaded() {
        return playDownloaded;
    }

    public boolean isAutoChange() {
        return autoChange;
    }

    public boolean isJoinDownTips() {
        return joinDownTips;
    }

    public boolean isShowQueueDownload() {
        return showQueueDownload;
    }

    public void setAutoChange(boolean autoChange) {
        this.autoChange = autoChange;
    }

    /**
     * Stores the minute count as an int with no check, so zero or a negative value is kept as
     * given.
     */
    public void setChangeMin(int changeMin) {
        this.changeMin = changeMin;
    }

    /**
     * Accepts any int. Only 0 to 3 are described for install, and other codes are stored
     * unchanged.
     */
    public void setInstall(int install) {
        this.install = install;
    }

    public void setJoinDownTips(boolean joinDownTips) {
        this.joinDownTips = joinDownTips;
    }

    public void setPlayDownloaded(int playDownloaded) {
        this.playDownloaded = playDownloaded;
    }

    public void setShowQueueDownload(boolean showQueueDownload) {
        this.showQueueDownload = showQueueDownload;
    }

    @Override
    public String toString() {
        // A new instance prints install=1, playDownloaded=1, joinDownTips=false, changeMin=0,
        // autoChange=false and showQueueDownload=false.
        return "TipsType{" +
                "install=" + install +
                ", playDownloaded=" + playDownloaded +
                ", joinDownTips=" + joinDownTips +
                ", changeMin=" + changeMin +
                ", autoChange=" + autoChange +
                ", showQueueDownload=" + showQueueDownload +
                '}';
    }
}
