/*
 * Fetches a ticket for a registered device. buildParams sends the device id and a timestamp in
 * seconds, then a "sign" computed from those two pairs plus the device secret. parseBody wraps the
 * reply's "ticket" in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTicketRequest extends BaseRequest {
    Device device;
    public DeviceTicketRequest(Device device) {
        super(1, "/api/devices/ticket");

        this.device = device;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseBody(context, response);
    }

    protected MessageResponse parseBody(Context context, JSONObject json) throws JSONException{
        return new MessageResponse(getString(json, "ticket"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", device.deviceId));
        // Current time in milliseconds divided by 1000, truncated to whole seconds.
        params.add(new SimpleNameValuePair("ts", String.valueOf(new Date().getTime() / 1000L)));

        ArrayList<String> paramStrings = new ArrayList<String>();
        // Each pair is written as name=value.
        for (Endpoint param : params) {
            String paramString = param.getName() + "=" + param.getValue();
            try {
                // If this re-encoding throws, the error is logged and that pair is left out of the
                // signed string, though it is still sent.
                paramStrings.add(new String(paramString.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger2.log(e);
            }
        }
        // Sorting the full "name=value" strings gives a fixed order, so device_id comes before ts
        // regardless of insertion order.
        Collections.sort(paramStrings);

        StringBuilder paSourceBuilder = new StringBuilder();
        for (int i = 0; i < paramStrings.size(); ++i) {
            String paramString = paramStrings.get(i);
            if (i != 0) {
                paSourceBuilder.append("&");
            }
            paSourceBuilder.append(paramString);
        }

        // The hex-encoded secret is appended to the joined string, and the MD5 of that is
        // hex-encoded as the signature. "sign" is added after signing, so it is not part of its
        // own input.
        String paSign = WidgetUtils.bytesToHex(device.secret);
        String paSigned = WidgetUtils.bytesToHex(WidgetUtils.md5((paSourceBuilder.toString() + paSign).getBytes()));
        params.add(new SimpleNameValuePair("sign", paSigned));

        return params;
    }
}
