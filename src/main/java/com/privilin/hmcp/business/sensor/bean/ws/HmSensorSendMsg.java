/*
 * Holds one sensor reading for the instance: the sensor type, its accuracy and its values.
 */
package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * One sensor reading sent to the instance.
 */
public class HmSensorSendMsg {

    public int sensorType;
    public int accuracy;
    public float[] values;

    /**
     * The values array is kept by reference, so later changes by the caller show in this message.
     */
    public HmSensorSendMsg(int sensorType, int accuracy, float[] values) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
        this.values = values;
    }
}
