package com.privilin.hmcp.beans;

/**
 * The instance's ws server url for the analytics report.
 */
public class ReportScreenUrl extends ReportEventDataVer {

    public String screenUrl;

    public ReportScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }
}
