package meltefen;

import android.content.Context;

import com.netease.cc.common.config.OnlineStringConfig;
import com.netease.cc.kv.KVBaseConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online string table: data.list's key/value pairs replace the stored strings.
 */
public class StringTableHandler extends AuthCheckHandler {

    public StringTableHandler(OnlineDataManager manager) {
    }

    @Override
    public boolean checkResponse(Context context, JSONObject json, String version) {
        return storeList(json, OnlineStringConfig.ID);
    }

    /** Stores data.list under the store id, after clearing it; false when the list can't be read. */
    public static boolean storeList(JSONObject json, String id) {
        try {
            JSONArray list = json.getJSONObject("data").getJSONArray("list");
            KVBaseConfig.clear(id);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    Object value = item.opt("value");
                    KVBaseConfig.setString(id, item.optString("key"), value == null ? "" : value.toString());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
