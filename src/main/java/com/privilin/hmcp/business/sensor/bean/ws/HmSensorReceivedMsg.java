package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * A sensor order from the instance: which sensor, start (1) or stop, sampling and sending periods.
 */
public class HmSensorReceivedMsg {

    public int sensorType;
    public int cmd;
    public int samplingPeriodUs;
    public int sendPeriodMs;
}
