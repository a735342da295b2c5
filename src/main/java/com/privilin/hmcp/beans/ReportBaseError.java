package com.privilin.hmcp.beans;

/**
 * An error for the analytics report: its code and reason.
 */
public class ReportBaseError extends ReportEventDataVer {

    public String errorCode;
    public String errorReason;

    public ReportBaseError(String errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }
}
