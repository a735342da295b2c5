package com.netease.mpay.server.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A top-up order the server opened: its id, the channels it can be paid with (the default one
 * first chosen), how many show before "more", and the e-card balance.
 */
public class DepositOrder extends BaseResponse implements Serializable {
    public String orderId;
    public ArrayList<OrderInit.PayChannel> channels = new ArrayList<OrderInit.PayChannel>();
    public String defaultPayMethod;
    public int defaultShowSize;
    public int balance;
}
