/*
 * Loads a server-sent list of key/value pairs into the 'online_data_json_table' key-value store,
 * clearing JsonTableConfig first. It is reached through a lazily created process-wide singleton.
 */
package meltefen;

import com.netease.cc.common.config.JsonTableConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.kv.KVBaseConfig;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON表信息保存
 */
public class JsonTableLoader {

    public volatile static JsonTableLoader instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads from each creating one.
     */
    public static JsonTableLoader getInstance() {
        if (instance == null) {
            synchronized (JsonTableLoader.class) {
                if (instance == null) {
                    instance = new JsonTableLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false if 'data' or 'data.list' is missing, before anything is cleared; otherwise it
     * clears, then writes each item. Null array slots are skipped but still counted in the logged
     * insert count.
     */
    public boolean loadJsonTable(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray tableList = data.getJSONArray("list");
            if (tableList != null) {
                JsonTableConfig.clear();
            }
            long start = System.currentTimeMillis();
            int initSize = tableList.length();
            for (int index = 0; index < initSize; index++) {
                JSONObject item = tableList.optJSONObject(index);
                if (item != null) {
                    String key = item.optString("key");
                    String value = "";
                    // A missing value is stored as an empty string, and nested objects or arrays
                    // are stored as their JSON text.
                    if (item.opt("value") != null) {
                        value = item.opt("value").toString();
                    }
                    CLog.d("JsonTableHelper", "key : " + key + "  value : " + value);
                    KVBaseConfig.setString("online_data_json_table", key, value);
                }
            }
            CLog.i("JsonTableHelper", String.format(Locale.getDefault(), "insert count:%d, take:%d(ms).", initSize, System
                    .currentTimeMillis() - start));

        } catch (Exception e) {
            CLog.e("JsonTableHelper", e);
            return false;
        }
        return true;
    }
}
