/*
 * Behaves as a TicketRequest and sends the same ticket parameter, but reads its URL from the
 * stored common config's serviceUrl instead of ticketUrl.
 */
package com.netease.mpay.server.request2;

import android.app.Activity;

import com.netease.mpay.storage.CommonConfigStore;

public class ServiceUrlRequest extends TicketRequest {

    public ServiceUrlRequest(String ticket) {
        super(ticket);
    }

    @Override
    public String getUrl(Activity activity, String checkSum){
        return new CommonConfigStore(activity).getCommonConfig().serviceUrl;
    }
}
