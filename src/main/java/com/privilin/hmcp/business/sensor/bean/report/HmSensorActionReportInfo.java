/*
 * Holds one sensor action report: the sensor type, the sampling period in microseconds, the send
 * period in milliseconds and the event source. The constructors each chain to the shorter one, and
 * toString prints all four fields.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

public class HmSensorActionReportInfo extends ReportInfo {

    /*** 操作的传感器类型 */
    public int type;
    /*** 采样周期（微秒） */
    public int samplingPeriodUs;
    /*** 发送周期（毫秒） */
    public int sendPeriodMs;
    /**
     * 传感器事件来源
     */
    public int from;



    public HmSensorActionReportInfo( int type ) {
        this.type = type;
    }


    /**
     * Fields that a shorter constructor leaves unset keep Java's default of 0, so a report built
     * from a type alone prints both periods and the source as 0.
     */
    public HmSensorActionReportInfo( int type, int samplingPeriodUs, int sendPeriodMs ) {
        this( type );
        this.samplingPeriodUs = samplingPeriodUs;
        this.sendPeriodMs = sendPeriodMs;
    }

    public HmSensorActionReportInfo(int type, int samplingPeriodUs, int sendPeriodMs, int from){
        this(type, samplingPeriodUs, sendPeriodMs);
        this.from = from;
    }


    @Override
    public String toString() {
        return "HmSensorActionReport{" +
                "type=" + type +
                ", samplingPeriodUs=" + samplingPeriodUs +
                ", sendPeriodMs=" + sendPeriodMs +
                ", from=" + from +
                '}';
    }


}
