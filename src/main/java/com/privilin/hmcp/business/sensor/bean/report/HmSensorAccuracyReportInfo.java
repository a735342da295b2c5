/*
 * Carries a sensor's type and its new accuracy as one analytics report entry, both filled by the
 * constructor.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

/**
 * A sensor's changed accuracy.
 */
public class HmSensorAccuracyReportInfo extends ReportInfo {

    public int type;
    public int accuracy;

    public HmSensorAccuracyReportInfo(int type, int accuracy) {
        this.type = type;
        this.accuracy = accuracy;
    }
}
