package meltefen;

import android.content.Context;

import com.netease.cc.common.config.OnlineAppConfig;

import org.json.JSONObject;

/**
 * The online app config: data.list's key/value pairs replace the stored config values.
 */
public class AppConfigHandler extends AuthCheckHandler {

    public AppConfigHandler(OnlineDataManager manager) {
    }

    @Override
    public boolean checkResponse(Context context, JSONObject json, String version) {
        return StringTableHandler.storeList(json, OnlineAppConfig.ID);
    }
}
