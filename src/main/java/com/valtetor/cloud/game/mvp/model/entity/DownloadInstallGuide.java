/*
 * Mutable data holder for download-guide, download-speed and install-guide settings, each kept in
 * a private field with a plain getter and setter. No method validates, converts or combines
 * values: every setter stores its argument as given and every getter returns it, so a caller sees
 * exactly what was last set. String fields that were never set are null, and long fields that were
 * never set are 0.
 */
package com.valtetor.cloud.game.mvp.model.entity;

/**
 * @Description Host下载补充引导页悬浮窗和安装免打扰引导
 */
public class DownloadInstallGuide {

    /**
     * Switch-like settings are Strings, not booleans, so their meaning rests on the text supplied;
     * null means never set.
     */
    private String downloadGuideSwitch;
    private String downloadGuideMsg;
    private String pauseDownloadSwitch;
    private String speedUpSwitch;
    private String downloadMsg;

    /**
     * No unit is applied to intervalTime here; isRemind and automaticDownload are String flags
     * like the switches above.
     */
    private long intervalTime;
    private String isRemind;
    private String automaticDownload;

    /**
     * All six speed and delay values are 0 until set and are never ordered or clamped here, so a
     * min of 500 with a max of 100 is stored as is.
     */
    private long downloadInitSpeed;
    private long downloadMinSpeed;
    private long downloadMaxSpeed;
    private long downloadAddSpeed;
    private long downloadSubSpeed;
    private long downloadDelay;

    /**
     * downloadMsg2 and the remind-mode fields are stored the same way, with no link to downloadMsg
     * or isRemind.
     */
    private String downloadMsg2;
    private String isModel2Remind;
    private String remindModel;

    /**
     * The install guide fields are independent of the download ones; setting one field leaves
     * every other field untouched.
     */
    private String installGuideSwitch;
    private String installGuideMsg;

    public String getRemindModel() {
        return remindModel;
    }

    public void setRemindModel(String remindModel) {
        this.remindModel = remindModel;
    }

    public String getIsModel2Remind() {
        return isModel2Remind;
    }

    public void setIsModel2Remind(String isModel2Remind) {
        this.isModel2Remind = isModel2Remind;
    }

    public String getDownloadMsg2() {
        return downloadMsg2;
    }

    public void setDownloadMsg2(String downloadMsg2) {
        this.downloadMsg2 = downloadMsg2;
    }

    public String getAutomaticDownload() {
        return automaticDownload;
    }

    public void setAutomaticDownload(String automaticDownload) {
        this.automaticDownload = automaticDownload;
    }

    public String getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getDownloadMsg() {
        return downloadMsg;
    }

    public void setDownloadMsg(String downloadMsg) {
        this.downloadMsg = downloadMsg;
    }

    public String getDownloadGuideSwitch() {
        return downloadGuideSwitch;
    }

    public void setDownloadGuideSwitch(String downloadGuideSwitch) {
        this.downloadGuideSwitch = downloadGuideSwitch;
    }

    public String getDownloadGuideMsg() {
        return downloadGuideMsg;
    }

    public void setDownloadGuideMsg(String downloadGuideMsg) {
        this.downloadGuideMsg = downloadGuideMsg;
    }

    public String getPauseDownloadSwitch() {
        return pauseDownloadSwitch;
    }

    public void setPauseDownloadSwitch(String pauseDownloadSwitch) {
        this.pauseDownloadSwitch = pauseDownloadSwitch;
    }

    public String getSpeedUpSwitch() {
        return speedUpSwitch;
    }

    public void setSpeedUpSwitch(String speedUpSwitch) {
        this.speedUpSwitch = speedUpSwitch;
    }

    /**
     * Speed accessors pass long values through unchanged, with no check against the min and max
     * fields.
     */
    public long getDownloadInitSpeed() {
        return downloadInitSpeed;
    }

    public void setDownloadInitSpeed(long downloadInitSpeed) {
        this.downloadInitSpeed = downloadInitSpeed;
    }

    public long getDownloadMinSpeed() {
        return downloadMinSpeed;
    }

    public void setDownloadMinSpeed(long downloadMinSpeed) {
        this.downloadMinSpeed = downloadMinSpeed;
    }

    public long getDownloadMaxSpeed() {
        return downloadMaxSpeed;
    }

    public void setDownloadMaxSpeed(long downloadMaxSpeed) {
        this.downloadMaxSpeed = downloadMaxSpeed;
    }

    public long getDownloadAddSpeed() {
        return downloadAddSpeed;
    }

    public void setDownloadAddSpeed(long downloadAddSpeed) {
        this.downloadAddSpeed = downloadAddSpeed;
    }

    public long getDownloadSubSpeed() {
        return downloadSubSpeed;
    }

    public void setDownloadSubSpeed(long downloadSubSpeed) {
        this.downloadSubSpeed = downloadSubSpeed;
    }

    public long getDownloadDelay() {
        return downloadDelay;
    }

    public void setDownloadDelay(long downloadDelay) {
        this.downloadDelay = downloadDelay;
    }

    /**
     * Like every accessor here, these store and return the String as given, with no trimming or
     * null check.
     */
    public String getInstallGuideSwitch() {
        return installGuideSwitch;
    }

    public void setInstallGuideSwitch(String installGuideSwitch) {
        this.installGuideSwitch = installGuideSwitch;
    }

    public String getInstallGuideMsg() {
        return installGuideMsg;
    }

    public void setInstallGuideMsg(String installGuideMsg) {
        this.installGuideMsg = installGuideMsg;
    }
}
