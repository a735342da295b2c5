/*
 * POSTs a game event to /check_enter, using GameEventRequest's signed JSON body and TimingResponse
 * parsing.
 */
package com.netease.mpay.aas.origin.request;

import com.netease.mpay.aas.origin.GameEvent;

public class CheckEnterRequest extends GameEventRequest {
    public CheckEnterRequest(String srt, String token, GameEvent event) {
        super(srt, token, 1, "/check_enter", event);
    }
}
