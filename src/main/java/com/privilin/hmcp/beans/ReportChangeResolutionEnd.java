package com.privilin.hmcp.beans;

/**
 * A resolution switch ended, with its interval (ms, -1 when failed), for the analytics report.
 */
public class ReportChangeResolutionEnd extends ReportEventDataVer {

    public String srcId;
    public String srcBitRate;
    public String desId;
    public String desBitRate;
    public String interval;

    public ReportChangeResolutionEnd(String srcId, String srcBitRate, String desId, String desBitRate, String interval) {
        this.srcId = srcId;
        this.srcBitRate = srcBitRate;
        this.desId = desId;
        this.desBitRate = desBitRate;
        this.interval = interval;
    }
}
