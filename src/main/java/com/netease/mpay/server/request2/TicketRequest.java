/*
 * Sends only a ticket parameter to a URL read from the stored common config's ticketUrl on each
 * getUrl call, so the path given to the superclass is empty. The single-argument buildParams
 * returns null. The ticket goes out only through the four-argument overload, which ignores its
 * game, udid and product arguments.
 */
package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class TicketRequest extends ApiRequest {

  private String ticket;

  public TicketRequest(String ticket){
    super("");
    this.ticket = ticket;
  }

  @Override
  public String getUrl(Activity activity, String checkSum){
    // A new CommonConfigStore is built from the activity on every call instead of being kept in a
    // field.
    return new CommonConfigStore(activity).getCommonConfig().ticketUrl;
  }

  @Override
  public ArrayList<Endpoint> buildParams(Context context) {
    return null;
  }

  @Override
  public ArrayList<Endpoint> buildParams(Context context, String gameId, String udid,
                                         String productId) {
    ArrayList<Endpoint> params = new ArrayList<Endpoint>();

    params.add(new SimpleNameValuePair("ticket", ticket));

    return params;
  }
}
