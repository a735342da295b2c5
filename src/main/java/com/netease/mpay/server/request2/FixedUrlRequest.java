/*
 * Request whose URL is exactly the string given at construction, ignoring the activity and
 * checksum, with an empty path.
 */
package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

public class FixedUrlRequest extends BaseRequest<Void> {

    private String url;

    public FixedUrlRequest(String url) {
        super(0, "");
        this.url = url;
    }

    @Override
    public String getUrl(Activity activity, String checkSum){
        return url;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        // Returns null instead of an empty list, so callers receive no parameter list at all.
        return null;
    }

}
