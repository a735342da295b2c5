package com.privilin.hmcp.beans;

/**
 * A failed request for the analytics report: error, HTTP status and message, the time-out used
 * and how often it was retried.
 */
public class ReportBaseFailed extends ReportEventDataVer {

    public String errorCode;
    public String errorMsg;
    public int httpStatusCode;
    public String httpMsg;
    public int timeoutMS;
    public int retryRequestCount;

    public ReportBaseFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
        this.httpMsg = httpMsg;
        this.timeoutMS = timeoutMS;
    }
}
