/*
 * Base for the request2 API calls: it fixes the first superclass argument to 0 and takes the
 * target path. Its helpers build parameter lists in layers. deviceParams starts a list with
 * device_id, optFieldParams adds opt_fields to it, and encryptedParams adds an AES-encrypted,
 * hex-encoded params entry on top of that.
 */
package com.netease.mpay.server.request2;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.BindableRequest;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public abstract class ApiRequest extends BaseRequest<Void> {

    ApiRequest(String targetUrl) {
        super(0, targetUrl);
    }

    ArrayList<Endpoint> deviceParams(String deviceId) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        return params;
    }

    /**
     * When aesData is null, no params entry is added. A NullPointerException during encryption is
     * logged, and the list is still returned without that entry.
     */
    ArrayList<Endpoint> encryptedParams(String deviceId, byte[] aesKey, byte[] aesData) {
        ArrayList<Endpoint> params = optFieldParams(deviceId);
        if (aesData != null)
            try {
                params.add(new SimpleNameValuePair("params", WidgetUtils.bytesToHex(AesUtils.encrypt(aesData, aesKey))));
            } catch(NullPointerException e) {
                Logger2.logException(e);
            }
        return params;
    }

    ArrayList<Endpoint> optFieldParams(String deviceId) {
        ArrayList<Endpoint> params = deviceParams(deviceId);
        params.add(new SimpleNameValuePair("opt_fields", BindableRequest.getOptFields()));
        return params;
    }
}
