/*
 * Sensor-style websocket envelope for screen-orientation notices; HmScreenOrientation here is a
 * type parameter passed straight to HmSensorBaseMsg as its data type, not a concrete class.
 */
package com.privilin.hmcp.business.display.ws;

import com.privilin.hmcp.business.sensor.bean.ws.HmSensorBaseMsg;

/**
 * @描述 sensor同屏通知的基础结构
 */
public class HmScreenOrientationBaseMsg<HmScreenOrientation> extends HmSensorBaseMsg<HmScreenOrientation> {

    public HmScreenOrientationBaseMsg() {
    }

    public HmScreenOrientationBaseMsg(String type, String cid, String bid) {
        super(type, cid, bid);
    }
}
