/*
 * Holds the SDK settings as one mutable object made of seven nested config objects. Each has a
 * plain getter and setter, with no checks between them, and toString prints them for logs. No
 * field has an initialiser, so every getter returns null until its setter runs. Callers must check
 * for null before reading nested values.
 */
package com.telderex.entity;

public class SdkConfig {
    //队列配置
    private BadGameParams BadGameParams;
    private DownloadInfo DownloadInfo;
    private DownloadStrategy DownloadStrategy;
    /**
     * The annotation is on the private field only, and the public accessors below have none.
     * Callers of getRunningLimit or setRunningLimit get no deprecation warning. The same holds for
     * StreamParams and WeakNetCondition.
     */
    @Deprecated
    private RunningLimit RunningLimit;
    //串流参数
    @Deprecated
    private StreamParams StreamParams;
    //码率
    private VideoQuality VideoQuality;
    //云端弱网条件
    @Deprecated
    private WeakNetCondition WeakNetCondition;

    public BadGameParams getBadGameParams() {
        return BadGameParams;
    }

    public DownloadInfo getDownloadInfo() {
        return DownloadInfo;
    }

    public DownloadStrategy getDownloadStrategy() {
        return DownloadStrategy;
    }

    public RunningLimit getRunningLimit() {
        return RunningLimit;
    }

    public StreamParams getStreamParams() {
        return StreamParams;
    }

    public VideoQuality getVideoQuality() {
        return VideoQuality;
    }

    public WeakNetCondition getWeakNetCondition() {
        return WeakNetCondition;
    }

    /**
     * The parameter is lower-case and the field is capitalised, so the assignment needs no this
     * prefix. If the parameter were renamed to match the field exactly, the line would assign the
     * parameter to itself and leave the field unchanged.
     */
    public void setBadGameParams(BadGameParams badGameParams) {
        BadGameParams = badGameParams;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        DownloadInfo = downloadInfo;
    }

    public void setDownloadStrategy(DownloadStrategy downloadStrategy) {
        DownloadStrategy = downloadStrategy;
    }

    public void setRunningLimit(RunningLimit runningLimit) {
        RunningLimit = runningLimit;
    }

    public void setStreamParams(StreamParams streamParams) {
        StreamParams = streamParams;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        VideoQuality = videoQuality;
    }

    public void setWeakNetCondition(WeakNetCondition weakNetCondition) {
        WeakNetCondition = weakNetCondition;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from the declarations, starting with the
        // deprecated RunningLimit and WeakNetCondition. Each nested value prints through its own
        // toString, and a nested value that has never been set prints as null.
        return "SdkConfig{" +
                "RunningLimit=" + RunningLimit +
                ", WeakNetCondition=" + WeakNetCondition +
                ", StreamParams=" + StreamParams +
                ", DownloadInfo=" + DownloadInfo +
                ", DownloadStrategy=" + DownloadStrategy +
                ", VideoQuality=" + VideoQuality +
                ", BadGameParams=" + BadGameParams +
                '}';
    }
}
