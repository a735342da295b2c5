package com.privilin.hmcp.beans;

/**
 * The instance's input url for the analytics report.
 */
public class ReportInput extends ReportEventDataVer {

    public String inputUrl;

    public ReportInput(String inputUrl) {
        this.inputUrl = inputUrl;
    }
}
