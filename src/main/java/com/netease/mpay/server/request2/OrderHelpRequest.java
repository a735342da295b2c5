/*
 * Targets the payment help path for one game, with the game id inserted into it, for example
 * "/games/g1/orders/payments/help". It builds no parameters.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

public class OrderHelpRequest extends ApiRequest {

    public OrderHelpRequest(String gameId) {
        super("/games/" + gameId + "/orders/payments/help");
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return null;
    }

}
