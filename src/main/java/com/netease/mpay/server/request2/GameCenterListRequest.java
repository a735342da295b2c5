/*
 * Fetches the game center list from a fixed path, and builds no parameters because buildParams
 * returns null.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

public class GameCenterListRequest extends ApiRequest {

    public GameCenterListRequest() {
        super("/api/other/gamecenter/list");
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return null;
    }
}
