package com.privilin.hmcp.business.sensor;

/**
 * Told when the instance asks for a sensor the phone lacks; the text is JSON like {"sensorType":4}.
 */
public interface IHmSensorStatusListener {
    void onSensorFailure(String message);
}
