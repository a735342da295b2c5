/*
 * Holds the source and target resolution ids and bit rates of a switch the user asked for, beside
 * the inherited eventDataVer "1".
 */
package com.privilin.hmcp.beans;

/**
 * A manual resolution switch, for the analytics report.
 */
public class ReportChangeResolutionInfo extends ReportEventDataVer {

    public String srcId;
    public String srcBitRate;
    public String desId;
    public String desBitRate;

    public ReportChangeResolutionInfo(String srcId, String srcBitRate, String desId, String desBitRate) {
        this.srcId = srcId;
        this.srcBitRate = srcBitRate;
        this.desId = desId;
        this.desBitRate = desBitRate;
    }
}
