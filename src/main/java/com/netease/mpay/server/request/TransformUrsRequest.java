/*
 * Asks the server to convert a game device into a URS device. buildParams packs the device id, MAC
 * address, optional URS udid and any non-empty extra device params into one JSON object. That
 * object is AES-encrypted with the device secret and sent hex-encoded as the single "params" pair.
 * parseDevice reads the reply's "device" object into a TransformedDevice, hex-decoding its key
 * into bytes.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.response.TransformedDevice;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.DeviceInfoCache;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransformUrsRequest extends BaseRequest {
	Device device;
	String ursUdid;

	public TransformUrsRequest(String gameId, Device device, String ursUdid) {
		// The device must be non-null here, since its id is read to build the path.
		super(1, "/games/" + gameId + "/devices/" + device.deviceId + "/transform_urs");
		this.device = device;
		this.ursUdid = ursUdid;
	}

	@Override
	protected Object parseResponse(Context context, JSONObject response) throws JSONException {
		return parseDevice(context, response);
	}

	protected TransformedDevice parseDevice(Context context, JSONObject json) throws JSONException{
		JSONObject js = getJSONObject(json, "device");
		return new TransformedDevice(
				getString(js, "id"),
				getString(js, "urs_device_id"),
				WidgetUtils.hexToBytes(getString(js, "urs_device_key")));
	}

	@Override
	public ArrayList<Endpoint> buildParams(Context context) {
		ArrayList<Endpoint> params = new ArrayList<Endpoint>();

		JSONObject js = new JSONObject();

		try {
			js.put("device_id", device.deviceId);
			js.put("mac", DeviceInfoCache.getMacAddress(context));
			if (!TextUtils.isEmpty(ursUdid)) {
				js.put("urs_udid", ursUdid);
			}

			// Extras with empty values are skipped. An extra whose name matches an earlier key
			// replaces it, since JSONObject.put overwrites.
			for(Endpoint en:ExtraParams.getParams(device)){
				if(!TextUtils.isEmpty(en.getValue())) {
					js.put(en.getName(), en.getValue());
				}
			}

			// device parameters are encrypted with the device secret
			String paramsEnc = WidgetUtils.bytesToHex(AesUtils.encrypt(js.toString().getBytes(),
					device.secret));

			params.add(new SimpleNameValuePair("params", paramsEnc));
		} catch (JSONException | NullPointerException e) {
			Logger2.log(e);
		}


		return params;
	}
}
