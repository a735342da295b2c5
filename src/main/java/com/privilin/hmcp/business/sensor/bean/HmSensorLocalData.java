package com.privilin.hmcp.business.sensor.bean;

import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;

/**
 * What the sensor manager keeps per registered sensor: the send period, the last send and report times, and the readings waiting to be reported.
 */
public class HmSensorLocalData {

    public int sendPeriodMs;
    public long timeStamp;
    public long reportTimeStamp;
    public HmSensorDataReportInfo report;

    public HmSensorLocalData(int sendPeriodMs, HmSensorDataReportInfo report) {
        this.sendPeriodMs = sendPeriodMs;
        this.report = report;
    }
}
