/*
 * Parses a JSON array of activity descriptions into lookup tables. For each attribute name
 * ("launchMode", "theme") it keeps a map from activity name to value, plus a map from intent
 * action to the filter that declares it. getActivityName resolves an intent to an activity name,
 * preferring an explicit component and otherwise matching action and categories against the parsed
 * filters. getAttrString and getAttrInteger read the attributes back. Parsing runs once in the
 * constructor; on a parse error it logs, and whatever was filled before the error is kept.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.netease.ntunisdk.unifix_hotfix_library.mffix.entity.ActivityIntentFilter;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInfo4Start {
    private final String TAG = "ActivityInfo4Start";
    public static final String LAUNCH_MODE = "launchMode";
    public static final String THEME = "theme";
    /**
     * The outer key is the attribute name; the inner key is the activity name. initMap fills only
     * launchMode and theme, and mapInteger is filled only through addIntegerMap.
     */
    private ArrayMap<String, ArrayMap<String, String>> mapString;
    private ArrayMap<String, ArrayMap<String, Integer>> mapInteger;
    /**
     * Keyed by action name. When several filters declare the same action, the last one parsed
     * wins.
     */
    private ArrayMap<String, ActivityIntentFilter> mapIntentFilter;

    /**
     * A null or malformed array is caught here as well, leaving the maps empty or partly filled.
     */
    public ActivityInfo4Start(JSONArray activities) {
        try {
            initMap(activities);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("ActivityInfo4Start", "init map failed " + e.getMessage());
        }
    }

    /**
     * Creates the inner map on first use of attrName. A repeated activityName overwrites its
     * earlier value.
     */
    public void addIntegerMap(String attrName, String activityName, int value) {
        ArrayMap<String, Integer> arrayMap = this.mapInteger.get(attrName);
        if (arrayMap == null) {
            arrayMap = new ArrayMap<>();
        }
        arrayMap.put(activityName, Integer.valueOf(value));
        this.mapInteger.put(attrName, arrayMap);
    }

    public void addStringMap(String attrName, String activityName, String value) {
        ArrayMap<String, String> arrayMap = this.mapString.get(attrName);
        if (arrayMap == null) {
            arrayMap = new ArrayMap<>();
        }
        arrayMap.put(activityName, value);
        this.mapString.put(attrName, arrayMap);
    }

    public String getActivityName(Intent intent) {
        // An explicit component wins over action matching, even when its class is not in the
        // parsed list.
        if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            return intent.getComponent().getClassName();
        }
        String action = intent.getAction();
        // An intent with no action finds no filter, because parsed action names come from
        // optString and are never null, so the result is null.
        ActivityIntentFilter activityIntentFilter = this.mapIntentFilter.get(action);
        if (activityIntentFilter == null) {
            LogUtil.e("ActivityInfo4Start", "activityIntentFilter null");
            return null;
        }
        Set<String> categories = intent.getCategories();
        boolean matches = true;
        // an intent without categories matches any filter for its action
        if (categories != null) {
            Iterator<String> it = categories.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                // Every category on the intent must be in the filter's set, but the filter may
                // have extra ones. Example: an intent with {DEFAULT} matches a filter with
                // {DEFAULT, LAUNCHER}, while an intent with {BROWSABLE} does not.
                if (!activityIntentFilter.getCategories().contains(it.next())) {
                    matches = false;
                    break;
                }
            }
        }
        if (matches) {
            return activityIntentFilter.getClassName();
        }
        LogUtil.e("ActivityInfo4Start", "getTargetActivityClass null");
        return null;
    }

    /**
     * Throws only when the attribute was never added. An unknown activity under a known attribute
     * returns null.
     */
    public Integer getAttrInteger(String attrName, String activityName) throws Exception {
        ArrayMap<String, Integer> arrayMap = this.mapInteger.get(attrName);
        if (arrayMap != null) {
            return arrayMap.get(activityName);
        }
        throw new Exception("could not find ".concat(String.valueOf(attrName)));
    }

    /**
     * launchMode and theme are added for every parsed activity, so this throws for them only when
     * no activity was parsed.
     */
    public String getAttrString(String attrName, String activityName) throws Exception {
        ArrayMap<String, String> arrayMap = this.mapString.get(attrName);
        if (arrayMap != null) {
            return arrayMap.get(activityName);
        }
        throw new Exception("could not find ".concat(String.valueOf(attrName)));
    }

    public void initMap(JSONArray activities) throws Exception {
        this.mapString = new ArrayMap<>();
        this.mapInteger = new ArrayMap<>();
        this.mapIntentFilter = new ArrayMap<>();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activityObject = activities.optJSONObject(i);
            String activityName = activityObject.optString("name");
            // launchMode defaults to "standard" and theme to the empty string when absent, so
            // every listed activity gets an entry in both maps. A missing "name" is stored as the
            // empty string.
            addStringMap(LAUNCH_MODE, activityName, activityObject.optString(LAUNCH_MODE, "standard"));
            addStringMap(THEME, activityName, activityObject.optString(THEME));
            // When present, "intent-filter", "action" and "category" must be arrays. Any other
            // type throws and stops parsing of the remaining activities.
            if (activityObject.has("intent-filter")) {
                JSONArray intentFilters = activityObject.optJSONArray("intent-filter");
                if (intentFilters == null) {
                    throw new Exception("intent-filter should not be null");
                }
                for (int j = 0; j < intentFilters.length(); j++) {
                    JSONObject filterObject = intentFilters.optJSONObject(j);
                    ActivityIntentFilter activityIntentFilter = new ActivityIntentFilter();
                    // The filter always leads to the activity it is nested in.
                    activityIntentFilter.setClassName(activityName);
                    if (filterObject.has("action")) {
                        JSONArray actionArray = filterObject.optJSONArray("action");
                        ArrayList<String> arrayList = new ArrayList<>();
                        if (actionArray == null) {
                            throw new Exception("action should not be null");
                        }
                        for (int k = 0; k < actionArray.length(); k++) {
                            String actionName = actionArray.optJSONObject(k).optString("name");
                            // Each action name maps to this same filter object, so the categories
                            // set below still reach it through the map.
                            this.mapIntentFilter.put(actionName, activityIntentFilter);
                        }
                        activityIntentFilter.setActions(arrayList);
                    }
                    if (filterObject.has("category")) {
                        JSONArray categoryArray = filterObject.optJSONArray("category");
                        HashSet<String> hashSet = new HashSet<>();
                        if (categoryArray == null) {
                            throw new Exception("category should not be null");
                        }
                        for (int k = 0; k < categoryArray.length(); k++) {
                            // Each action and category entry is a JSON object whose "name" holds
                            // the string.
                            hashSet.add(categoryArray.optJSONObject(k).optString("name"));
                        }
                        activityIntentFilter.setCategories(hashSet);
                    }
                }
            }
        }
    }
}
