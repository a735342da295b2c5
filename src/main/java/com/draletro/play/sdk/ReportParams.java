/*
 * Plain settable holder for a phone, a user_code and a reportUrl string; each field stays null
 * until its setter runs.
 */
package com.draletro.play.sdk;

public class ReportParams {

    private String phone;

    private String user_code;

    private String reportUrl;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
