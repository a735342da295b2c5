/*
 * Turns a JSON message from the page into a call on the listener. dispatch parses method, arg1 and
 * arg2, converts arg1 where the listener takes a number, list or boolean, and picks the listener
 * method by name. getSdkConfig works the other way, giving the page a JSON string built from the
 * Config passed in. The boolean dispatch returns tells the caller whether the message was consumed
 * as a bridge call.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The Java side of the injected bridge script. The page calls it with alert() carrying
 * {"method": name, "arg1": .., "arg2": ..}; each known method is handed to the listener.
 */
public class InjectedBridgeApi {
    private final Activity activity;
    private final Config config;
    private final WebViewJsListener listener;

    public InjectedBridgeApi(Activity activity, Config config, WebViewJsListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    /**
     * The SDK facts the page reads from the script: orientation, version, debug mode and app type.
     */
    public String getSdkConfig() {
        // A failed put is logged, and the keys written before it are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("orientation", config.isLandscape ? 1 : 0);
            json.put("version", config.versionCode);
            json.put("debug_mode", config.debug);
            json.put("app_type", config.appType);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return json.toString();
    }

    /**
     * True when the message is a bridge call this API knows; any other alert is left alone.
     */
    public boolean dispatch(String message) {
        // With no live activity every message is reported as handled but nothing runs, so calls
        // that arrive while the screen is closing are swallowed rather than shown.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        final String method;
        final String arg1;
        final String arg2;
        try {
            JSONObject call = new JSONObject(message);
            // A message that is not a JSON object, or has no method key, fails here and is
            // returned as not a bridge call.
            method = call.getString("method");
            // A missing argument becomes null rather than an empty string; the conversions and the
            // onVerifyRelatedMobile choice below rely on that.
            arg1 = call.optString("arg1", null);
            arg2 = call.optString("arg2", null);
        } catch (JSONException e) {
            return false;
        }
        DebugLog.logMessage("bridge call: " + method);
        switch (method) {
            case "setInterceptUrls":
                listener.setInterceptUrls(toList(arg1));
                break;
            case "openUrl":
                listener.openUrl(arg1);
                break;
            case "onPayFinished":
                listener.onPayFinished(toInt(arg1));
                break;
            case "onPayRedirect":
                listener.onPayRedirect(toInt(arg1));
                break;
            case "onLogout":
                listener.onLogout(arg1);
                break;
            case "onUserLogin":
                listener.onUserLogin(arg1);
                break;
            case "onUserLogout":
                listener.onUserLogout();
                break;
            case "setBackButton":
                // Only the text true, in any letter case, shows the button; a missing arg1 gives
                // false.
                listener.setBackButton(Boolean.parseBoolean(arg1));
                break;
            case "onQrcodeLogin":
                listener.onQrcodeLogin(arg1, arg2);
                break;
            case "onReady":
                listener.onReady();
                break;
            case "closeWindow":
                listener.closeWindow();
                break;
            case "onSignOneStepPay":
                listener.onSignOneStepPay(arg1);
                break;
            case "changeNavigationTitle":
                listener.changeNavigationTitle(arg1);
                break;
            case "saveToClipboard":
                listener.saveToClipboard(arg1);
                break;
            case "toast":
                listener.toast(arg1);
                break;
            case "alert":
                listener.alert(arg1);
                break;
            case "saveImage":
                listener.saveImage(arg1);
                break;
            case "onMobileChanged":
                listener.onMobileChanged(arg1);
                break;
            case "onMobileBindRelatedAccount":
                listener.onMobileBindRelatedAccount(arg1);
                break;
            case "onVerifyRelatedMobile":
                // The overload is chosen by whether arg1 was sent at all.
                if (arg1 == null) {
                    listener.onVerifyRelatedMobile();
                } else {
                    listener.onVerifyRelatedMobile(arg1);
                }
                break;
            case "onUrsMobileLogin":
                listener.onUrsMobileLogin(arg1);
                break;
            case "jumpToMobileChangePage":
                listener.jumpToMobileChangePage();
                break;
            case "onTokenRefresh":
                listener.onTokenRefresh(arg1);
                break;
            case "onError":
                listener.onError(toInt(arg1));
                break;
            case "onRealnameVerify":
                listener.onRealnameVerify(arg1);
                break;
            case "onGLFaceDetect":
                listener.onGLFaceDetect(arg1);
                break;
            case "onYiDunAliveDetect":
                listener.onYiDunAliveDetect(arg1);
                break;
            case "onVerify":
                listener.onVerify(arg1);
                break;
            case "onVerifyFailure":
                listener.onVerifyFailure(arg1);
                break;
            default:
                // Unknown method names return false, the same as unparsable messages.
                return false;
        }
        return true;
    }

    /**
     * Parses a decimal argument, giving -1 for a missing or non-numeric one: "3" gives 3, while
     * null or "ok" gives -1.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Reads the argument as a JSON array of strings, so ["a","b"] gives [a, b]. Text that is not
     * an array becomes a one-element list holding that text, and a missing argument stays null.
     */
    private static ArrayList<String> toList(String value) {
        if (value == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            list.add(value);
        }
        return list;
    }
}
