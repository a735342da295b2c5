package com.netease.mpay.server.request;

import android.content.Context;
import android.os.Build;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.response.TimestampResponse;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's info again to the device's path of its game (the device's store key), so
 * the server keeps it; the info goes encrypted with the device secret as "params". The answer is
 * the server's time.
 */
public class ExtraParams extends BaseRequest<TimestampResponse> {
    private final Device device;
    private final String udid;

    public ExtraParams(String deviceId, Device device, String udid) {
        super(POST, "/games/" + device.storeKey + "/devices/" + deviceId);
        this.device = device;
        this.udid = udid;
    }

    /**
     * The device's info: its name, system version, screen, model and own id; a value may be empty.
     */
    public static ArrayList<Endpoint> getParams(Device device) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_name", device.context == null ? "" : WidgetUtils.getDeviceName(device.context)));
        params.add(new SimpleNameValuePair("system_version", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new SimpleNameValuePair("resolution", WidgetUtils.getScreenResolution(device.context)));
        params.add(new SimpleNameValuePair("device_model", Build.MODEL));
        params.add(new SimpleNameValuePair("unique_id", device.uniqueId));
        return params;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        JSONObject js = new JSONObject();
        try {
            for (Endpoint en : getParams(device)) {
                js.put(en.getName(), en.getValue());
            }
            js.put("udid", udid);
        } catch (JSONException e) {
            Logger2.log(e);
        }
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("params", WidgetUtils.bytesToHex(AesUtils.encrypt(js.toString().getBytes(), device.secret))));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return new TimestampResponse(getLong(root, "timestamp"));
    }
}
