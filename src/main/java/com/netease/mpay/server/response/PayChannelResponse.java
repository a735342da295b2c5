/*
 * Pay channel reply with its id, selection flag, order token, order id and pay URL; applyTo writes
 * three of these onto an OrderInit.PayChannel.
 */
package com.netease.mpay.server.response;

public class PayChannelResponse extends BaseResponse {

    public int channelId;
    public boolean selected;
    public String orderToken;
    public String orderId;
    public String payUrl;

    public void applyTo(OrderInit.PayChannel channel) {
        channel.balance = channelId;
        channel.channelName = orderId;
        channel.channelId = payUrl;
    }
}
