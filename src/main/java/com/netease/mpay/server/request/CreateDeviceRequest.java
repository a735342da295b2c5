package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with the game's server: it sends the device's info and gets back the id,
 * token and key (hex) the login requests of the device carry, which fill the given device.
 */
public class CreateDeviceRequest extends BaseRequest<Device> {
    private final Device device;
    private final String udid;

    public CreateDeviceRequest(String gameId, Device device, String udid) {
        super(POST, "/games/" + gameId + "/devices");
        this.device = device;
        this.udid = udid;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = ExtraParams.getParams(device);
        params.add(new SimpleNameValuePair("udid", udid));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        JSONObject js = getJSONObject(root, "device");
        device.deviceId = getString(js, "id");
        device.token = getString(js, "token");
        device.secret = WidgetUtils.hexToBytes(getString(js, "key"));
        return device;
    }
}
