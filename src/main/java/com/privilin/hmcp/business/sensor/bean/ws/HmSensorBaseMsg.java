package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * The envelope of a message to or from the instance's ws server: type, message id, cloud id, access key id and the data.
 */
public class HmSensorBaseMsg<T> {

    public String type;
    public String mid;
    public String cid;
    public String bid;
    public T data;

    public HmSensorBaseMsg() {
    }

    public HmSensorBaseMsg(String type, String cid, String bid) {
        this.type = type;
        this.cid = cid;
        this.bid = bid;
    }
}
