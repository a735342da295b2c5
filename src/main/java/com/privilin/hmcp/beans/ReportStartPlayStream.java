package com.privilin.hmcp.beans;

/**
 * The stream started, for the analytics report: resolution, bit rate, frame rate.
 */
public class ReportStartPlayStream extends ReportEventDataVer {

    public String resolutionId;
    public String bitRate;
    public String frameRate;

    public ReportStartPlayStream(String resolutionId, String bitRate, String frameRate) {
        this.resolutionId = resolutionId;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }
}
