/*
 * Turns the skin-info response into a success or failure call on the given listener. It succeeds
 * only when the response is a non-null JSONObject that the loader's skinInfo accepts.
 */
package meltefen;

import com.netease.cc.common.log.CLog;

import org.json.JSONObject;

public class SkinInfoCallback extends JsonResponseConverter {

    public final LiveInfoLoader skinManager;
    public final LiveInfoLoader.UserCallback listener;

    public SkinInfoCallback( LiveInfoLoader skinManager,  LiveInfoLoader.UserCallback listener) {
        this.skinManager = skinManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response, int code) {
        // A response that is not a JSONObject throws ClassCastException here, before any listener
        // call.
        JSONObject json = (JSONObject) response;
        CLog.i("SkinManager", "requestSkinInfo onResponse:" + json);
        if (json == null) {
            listener.onFailure();
        } else if (skinManager.skinInfo.parseResponse(json)) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    @Override
    public void onFailure(Exception error, int code) {
        CLog.i("SkinManager", "requestSkinInfo onError:" + error.toString());
        listener.onFailure();
    }
}
