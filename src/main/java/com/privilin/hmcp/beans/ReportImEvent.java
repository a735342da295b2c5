/*
 * A report event that carries the input data text.
 */
package com.privilin.hmcp.beans;

public class ReportImEvent extends ReportEventDataVer {
    public String inputData;

    public ReportImEvent(String inputData) {
        this.inputData = inputData;
    }
}
