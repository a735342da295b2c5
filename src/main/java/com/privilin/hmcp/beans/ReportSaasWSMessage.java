package com.privilin.hmcp.beans;

/**
 * A service socket message for the analytics report: kind, operation, payload (base64).
 */
public class ReportSaasWSMessage extends ReportEventDataVer {

    public String type;
    public String operation;
    public String payload;

    public ReportSaasWSMessage(String type, String operation, String payload) {
        this.type = type;
        this.operation = operation;
        this.payload = payload;
    }
}
