/*
 * Carries seven on/off switches for client features as plain booleans, read and written one at a
 * time through bean accessors, with toString listing them for logs.
 */
package com.telderex.entity;

/**
 * No field has an initialiser, so a new Setting has every switch false until a setter is called.
 */
public class Setting {
    /*网络状态*/
    private boolean netState;
    /*质量选择*/
    private boolean qualitySelection;
    /*自动挂机*/
    private boolean onHook;
    /*小窗模式*/
    private boolean smallWindow;
    /*下载进度*/
    private boolean downloadProgress;
    /*是否需要重启*/
    private boolean restart;
    /*是否开启多设备下载*/
    private boolean multiClient;

    public boolean getDownloadProgress() {
        return downloadProgress;
    }

    public boolean getMultiClient() {
        return multiClient;
    }

    public boolean getNetState() {
        return netState;
    }

    public boolean getOnHook() {
        return onHook;
    }

    public boolean getQualitySelection() {
        return qualitySelection;
    }

    public boolean getRestart() {
        return restart;
    }

    public boolean getSmallWindow() {
        return smallWindow;
    }

    /**
     * Each setter only stores the value. Nothing in this class reacts when restart or multiClient
     * changes, so any follow-up action must come from the caller.
     */
    public void setDownloadProgress(boolean downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setMultiClient(boolean multiClient) {
        this.multiClient = multiClient;
    }

    public void setNetState(boolean netState) {
        this.netState = netState;
    }

    public void setOnHook(boolean onHook) {
        this.onHook = onHook;
    }

    public void setQualitySelection(boolean qualitySelection) {
        this.qualitySelection = qualitySelection;
    }

    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public void setSmallWindow(boolean smallWindow) {
        this.smallWindow = smallWindow;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order. For example, a new instance prints netState=false
        // and so on through multiClient=false.
        return "Setting{" +
                "netState=" + netState +
                ", qualitySelection=" + qualitySelection +
                ", onHook=" + onHook +
                ", smallWindow=" + smallWindow +
                ", downloadProgress=" + downloadProgress +
                ", restart=" + restart +
                ", multiClient=" + multiClient +
                '}';
    }
}
