/*
 * Holds what every server call shares: the method as 0 or 1, a path that getUrl appends to the
 * server URL, and the step that turns a JSON answer into the result type. A subclass supplies its
 * own fields through the one-argument buildParams, and the four-argument version appends the game,
 * client and device fields after them. parse casts whatever parseResponse returns to T. The static
 * get helpers throw JSONException on a missing or mistyped key, while every opt helper returns a
 * default and also accepts a null object.
 */
package com.netease.mpay.server.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ServerUrls;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the mpay server: method (0 GET, 1 POST), the path under the server URL, the
 * request's own parameters, and how its JSON answer becomes T. UrlBuilder sends it.
 */
public abstract class BaseRequest<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    protected int method;
    protected String path;

    protected BaseRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public int getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public abstract ArrayList<Endpoint> buildParams(Context context);

    /**
     * The request's parameters followed by the ones every call carries: game, SDK and device.
     */
    public ArrayList<Endpoint> buildParams(Context context, String gameId, String udid, String productId) {
        // Own parameters come first, then game_id, cv and sv, then udid and app_channel only when
        // non-empty; a null own list leaves just the common fields.
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        ArrayList<Endpoint> own = buildParams(context);
        if (own != null) {
            params.addAll(own);
        }
        params.add(new SimpleNameValuePair("game_id", gameId));
        // cv is a fixed string, and sv is the device's Android API level as decimal text, so level
        // 30 becomes "30".
        params.add(new SimpleNameValuePair("cv", "a4.8.2"));
        params.add(new SimpleNameValuePair("sv", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        if (!TextUtils.isEmpty(udid)) {
            params.add(new SimpleNameValuePair("udid", udid));
        }
        if (!TextUtils.isEmpty(productId)) {
            params.add(new SimpleNameValuePair("app_channel", productId));
        }
        return params;
    }

    /**
     * Yields null here; requests that need extra headers override it.
     */
    public HashMap<String, String> getHeaders(Context context) {
        return null;
    }

    public String getUrl(Activity activity, String checkSum) {
        // The activity and checksum do not affect the result here; the URL is the server base
        // followed by the path exactly as given, so the paths begin with a slash.
        return ServerUrls.getServerUrl() + path;
    }

    /**
     * Turns the server's JSON answer into the request's result; requests without an answer body
     * keep null.
     */
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return null;
    }

    @SuppressWarnings("unchecked")
    public T parse(Context context, JSONObject root) throws JSONException {
        // Unchecked cast: if a subclass returns an object of another type, the ClassCastException
        // surfaces where the caller stores the result, not here.
        return (T) parseResponse(context, root);
    }

    /**
     * The get helpers throw JSONException when the key is absent or its value can't be read as the
     * requested type, which fails the whole parse.
     */
    protected static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    protected static JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
        return json.getJSONArray(key);
    }

    protected static JSONObject getJsonObjectAt(JSONArray array, int index) throws JSONException {
        return array.getJSONObject(index);
    }

    protected static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    protected static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    protected static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    protected static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.getBoolean(key);
    }

    /**
     * A missing key or JSON null gives null.
     */
    protected static String optString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    protected static String optString(JSONObject json, String key, String def) {
        // The isNull check keeps a JSON null from coming back as the text "null"; a present
        // non-string value such as 12 comes back as "12".
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    protected static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    protected static int optInt(JSONObject json, String key, int def) {
        // JSONObject.optInt also converts numeric text, so "7" gives 7, while true or "abc" gives
        // the default.
        return json == null ? def : json.optInt(key, def);
    }

    protected static long optLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    protected static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    protected static boolean optBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    /**
     * A flag the server sends as 1/0 or true/false; missing is false.
     */
    protected static boolean getFlag(JSONObject json, String key) {
        // Example: 1 or "1" pass the int test; true or "true" read as 0 there but pass the boolean
        // test; 2 or a missing key give false.
        return optInt(json, key, 0) == 1 || optBoolean(json, key, false);
    }

    protected static JSONObject optJSONObject(JSONObject json, String key) {
        // Unlike getJSONObject, a missing key or a value of another type yields null instead of an
        // exception.
        return json == null ? null : json.optJSONObject(key);
    }

    protected static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
