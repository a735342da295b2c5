/*
 * Stores the game event list as one JSON array string under a single key in a private
 * SharedPreferences file. context must be set first; until then reads return the default and
 * writes are logged and dropped, since the NullPointerException from the missing preferences is
 * caught. loadGameEvents parses each non-empty element with GameEvent.fromJson and, on a parse
 * failure, resets the stored value to empty and returns an empty list. saveGameEvents writes each
 * non-null event's toJson output, or an empty string for a null or empty list.
 */
package com.netease.ntunisdk.aas;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// 游戏事件存储
public final class GameEventStore {

    static Context context = null;

    private static SharedPreferences getPrefs() {
        // null while context is unset.
        return context == null ? null : context.getSharedPreferences("com.netease.ntunisdk.anti_addiction_store", Context.MODE_PRIVATE);
    }

    private static void putStoredString(String key, String value) {
        try {
            getPrefs().edit().putString(key, value).apply();
        } catch (NullPointerException e) {
            AasLog.logException(e);
        }
    }

    private static String getStoredString(String key, String defValue) {
        try {
            return getPrefs().getString(key, defValue);
        } catch (NullPointerException e) {
            return defValue;
        }
    }

    // 从存储中读取游戏事件列表，解析失败时清空存储
    public static ArrayList<GameEvent> loadGameEvents() {
        // Nothing stored yields an empty list.
        String value = getStoredString("game_events_key", "");
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        try {
            JSONArray array = new JSONArray(value);
            ArrayList<GameEvent> events = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Empty elements are skipped.
                if (!TextUtils.isEmpty(array.getString(i))) {
                    GameEvent event = GameEvent.fromJson(array.getString(i));
                    events.add(event);
                }
            }
            return events;
        } catch (JSONException e) {
            AasLog.logException(e);
            // Resetting the value lets the next load start empty instead of failing the same way.
            putStoredString("game_events_key", "");
        } catch (NullPointerException e) {
            AasLog.logException(e);
            putStoredString("game_events_key", "");
        }
        return new ArrayList<>();
    }

    // 游戏事件的存储
    public static void saveGameEvents(ArrayList<GameEvent> events) {
        String value = "";
        // A null or empty list writes an empty string, which loadGameEvents reads back as an empty
        // list.
        if (events != null && events.size() != 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i) != null) {
                    array.put(events.get(i).toJson());
                }
            }
            value = array.toString();
        }
        putStoredString("game_events_key", value);
    }
}
