/*
 * Targets the fixed review path under /api/other, and builds no parameters because buildParams
 * returns null.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

public class ReviewRequest extends ApiRequest {

    public ReviewRequest() {
        super("/api/other/review");
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return null;
    }
}
