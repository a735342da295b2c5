/*
 * Carries an automatic switch's source and target resolution ids and bit rates with its duration,
 * frozen time, detection interval and delay-threshold percent, all as text, beside the inherited
 * eventDataVer "1".
 */
package com.privilin.hmcp.beans;

/**
 * An automatic resolution switch starting, with its thresholds, for the analytics report.
 */
public class ReportChangeResolutionStart extends ReportEventDataVer {

    public String srcId;
    public String srcBitRate;
    public String desId;
    public String desBitRate;
    public String duration;
    public String frozenTime;
    public String detectInterval;
    public String delayThresholdPercent;

    /**
     * Assigns each argument to the field of the same name without checks, so null or empty texts
     * are kept as given.
     */
    public ReportChangeResolutionStart(String srcId, String srcBitRate, String desId, String desBitRate, String duration, String frozenTime, String detectInterval, String delayThresholdPercent) {
        this.srcId = srcId;
        this.srcBitRate = srcBitRate;
        this.desId = desId;
        this.desBitRate = desBitRate;
        this.duration = duration;
        this.frozenTime = frozenTime;
        this.detectInterval = detectInterval;
        this.delayThresholdPercent = delayThresholdPercent;
    }
}
