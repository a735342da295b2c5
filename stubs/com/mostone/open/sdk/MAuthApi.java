// Stand-in for the MoWang (mostone) open SDK: authorization needs the MoWang app, which is never installed here, so it answers "not installed".
package com.mostone.open.sdk;

import android.app.Activity;

import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;

public class MAuthApi {
    /** The answer code when the MoWang app is not on the device. */
    public static final int ERR_NOT_INSTALLED = -5;

    private MAuthApi() {
    }

    public static MAuthApi get(Activity activity) {
        return new MAuthApi();
    }

    public void sendAuth(BeanMAuth.Req req, MAuthListener listener) {
        BeanMAuth.Resp resp = new BeanMAuth.Resp();
        if (!MConfigure.isMOAppInstalled()) {
            resp.resCode = ERR_NOT_INSTALLED;
        }
        listener.onResult(resp);
    }
}
