/*
 * Routes JSON messages from a page to methods of this class by reflection, and supplies the config
 * JSON that BridgeChromeClient writes into the injected script. handleMessage parses a message
 * such as {"method":"m","arg1":"a"}. It replaces absent arguments with the "?EMPTY_PLACE_HOLDER"
 * sentinel, and invokeMethod uses those sentinels to choose how many arguments to pass.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/*桥*/
public final class JsBridge {

    private final Activity activity;
    private final BridgeCallback callback;
    private final BridgeConfig config;

    protected JsBridge(final Activity pContext, final BridgeConfig pConfigPackage,
                       final BridgeCallback pCommonCallback) {
        activity = pContext;
        config = pConfigPackage;
        callback = pCommonCallback;
    }

    /**
     * Looks only at methods declared on JsBridge itself. The first method with a matching name
     * that invokes without an exception wins. An exception moves on to any later method with the
     * same name, and false is returned when none succeeds.
     */
    private boolean invokeMethod(final String pMethod, final String pArg1, final String pArg2) {
        final Method[] wMethodList = getClass().getDeclaredMethods();

        for (int i = 0; i < wMethodList.length; i++) {

            if (pMethod.equals(wMethodList[i].getName())) {

                try {
                    // Example: {"method":"x"} calls x(); {"method":"x","arg1":"a"} calls x("a");
                    // adding "arg2":"b" calls x("a","b").
                    if (TextUtils.equals(pArg1, "?EMPTY_PLACE_HOLDER")) {
                        wMethodList[i].invoke(this);
                    } else if (TextUtils.equals(pArg2, "?EMPTY_PLACE_HOLDER")) {
                        wMethodList[i].invoke(this, pArg1);
                    } else if (!TextUtils.equals(pArg1, "?EMPTY_PLACE_HOLDER") && !TextUtils.equals(pArg2,"?EMPTY_PLACE_HOLDER")) {
                        wMethodList[i].invoke(this, pArg1, pArg2);
                    }

                    // True means only that the invocation returned, whatever the invoked method
                    // itself returned.
                    return true;

                } catch (final IllegalAccessException | IllegalArgumentException
                        | InvocationTargetException e) {
                    // ignore
                }

            }

        }

        return false;
    }

    /**
     * 为html提供sdk的的基本信息
     */
    final String getConfigJson() {
        // An empty string here leaves the script's config placeholder replaced by nothing.
        if (config == null) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Example: a landscape config with version "1.0" yields
            // {"orientation":1,"version":"1.0","debug_mode":...}.
            jsonObject.put("orientation", config.landscape ? 1 : 0);
            jsonObject.put("version", config.version);
            jsonObject.put("debug_mode", config.debugMode);
        } catch (JSONException e) {
            // ignore 不会发生
        }
        return jsonObject.toString();
    }

    public final boolean handleMessage(final String pMessage) {
        // Reports the message as handled without dispatching it once the activity is gone, so the
        // alert is confirmed rather than shown.
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        try {
            final JSONObject wJsonObject = new JSONObject(pMessage);
            // getString throws when "method" is absent, which lands in the catch and returns
            // false, the same result as malformed JSON.
            return invokeMethod(wJsonObject.getString("method"),
                    wJsonObject.optString("arg1","?EMPTY_PLACE_HOLDER"),
                    wJsonObject.optString("arg2","?EMPTY_PLACE_HOLDER"));
        } catch (final JSONException e) {
            return false;
        }
    }

}
