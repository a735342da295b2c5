/*
 * POSTs a game event to /client_enter, using GameEventRequest's signed JSON body and
 * TimingResponse parsing.
 */
package com.netease.mpay.aas.origin.request;

import com.netease.mpay.aas.origin.GameEvent;

public class ClientEnterRequest extends GameEventRequest {
    public ClientEnterRequest(String srt, String token, GameEvent event) {
        super(srt, token, 1, "/client_enter", event);
    }
}
