package com.privilin.hmcp.beans;

/**
 * A stream got, for the analytics report.
 */
public class ReportGetStreamSuc extends ReportEventDataVer {

    public String streamInfo;
    public String streamType;

    public ReportGetStreamSuc(String streamInfo, String streamType) {
        this.streamInfo = streamInfo;
        this.streamType = streamType;
    }
}
