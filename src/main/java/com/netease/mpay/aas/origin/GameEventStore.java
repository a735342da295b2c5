/*
 * Persists the list of game events as one JSON array string in a private SharedPreferences file.
 * init stores the application context and, once, moves events from the legacy value in default
 * preferences into the new store. Before init the prefs are null: the resulting
 * NullPointerException is caught, reads return their defaults and writes are dropped.
 */
package com.netease.mpay.aas.origin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameEventStore {
    private static Context appContext;

    private static final String GAME_EVENT_KEY = "game_events_key";
    private static final String SHARED_PREF_NAME = "com.netease.mpay.aas.origin_store";
    private static final String IS_MIGRATED_KEY = "is_data_migrated_key";

    private static String getString(final String key, String defaultValue) {
        try {
            return getPrefs().getString(key, defaultValue);
        } catch (NullPointerException e) {
            Logger2.log(e);
        }
        return defaultValue;
    }

    private static boolean getBoolean(final String key, boolean defaultValue) {
        try {
            return getPrefs().getBoolean(key, defaultValue);
        } catch (NullPointerException e) {
            Logger2.log(e);
        }
        return defaultValue;
    }

    private static void putString(final String key, final String value) {
        try {
            // apply updates the in-memory prefs at once and writes to disk asynchronously.
            getPrefs().edit().putString(key, value).apply();
        } catch (NullPointerException e) {
            Logger2.log(e);
        }
    }

    private static void putBoolean(final String key, final boolean value) {
        try {
            getPrefs().edit().putBoolean(key, value).apply();
        } catch (NullPointerException e) {
            Logger2.log(e);
        }
    }

    private static SharedPreferences getPrefs() {
        return appContext == null? null : appContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The migrated flag is set even when nothing was found, so later init calls skip this; the
     * migration overwrites any events already saved under the new key.
     */
    private static void migrateLegacyData() {
        if (!getBoolean(IS_MIGRATED_KEY, false)) {
            String oldData = PreferenceManager.getDefaultSharedPreferences(appContext).getString(GAME_EVENT_KEY, "");
            // The legacy format joined events with '$' in default preferences; empty or unreadable
            // pieces are skipped.
            String[] eventStrings = oldData.split("\\$");
            ArrayList<GameEvent> events = new ArrayList<>(eventStrings.length);
            for (String eventString : eventStrings) {
                GameEvent event = TextUtils.isEmpty(eventString) ? null : GameEvent.fromJson(eventString);
                if (event != null) {
                    events.add(event);
                }
            }
            saveEvents(events);
            putBoolean(IS_MIGRATED_KEY, true);
        }
    }

    /**
     * Falls back to the given context when it has no application context; a null context leaves
     * the store uninitialized.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            migrateLegacyData();
        }
    }

    /**
     * Returns a new list on each call; empty entries and those fromJson returns null for are
     * skipped.
     */
    public static ArrayList<GameEvent> loadEvents() {
        String eventsString = getString(GAME_EVENT_KEY, "");
        if (TextUtils.isEmpty(eventsString)) {
            return new ArrayList<>();
        }

        try {
            JSONArray array = new JSONArray(eventsString);
            ArrayList<GameEvent> events= new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                GameEvent event = TextUtils.isEmpty(array.getString(i)) ? null : GameEvent.fromJson(array.getString(i));
                if (event != null) {
                    events.add(event);
                }
            }
            return events;
        } catch (JSONException e) {
            Logger2.log(e);
            putString(GAME_EVENT_KEY, "");
        } catch (NullPointerException e) {
            Logger2.log(e);
            putString(GAME_EVENT_KEY, "");
        }
        return new ArrayList<>();
    }

    /**
     * Null or empty input writes an empty string, which loadEvents reads back as an empty list;
     * null elements are left out.
     */
    public static void saveEvents(ArrayList<GameEvent> events) {
        String eventsString = "";
        if (events != null && events.size() != 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i ++) {
                if (events.get(i) != null) {
                    array.put(events.get(i).toJson());
                }
            }
            eventsString = array.toString();
        }
        putString(GAME_EVENT_KEY, eventsString);
    }
}
