// Stand-in for the unisdk network diagnosis tool (native "dctool"): collects the document of one run and, on start, hands back an upload id made from it; no diagnosis server.
package com.netease.unisdk.dctool;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class unisdkdctool {
    private static Context sContext;
    private static unisdkdctoolListener sListener;
    private static final Map<String, String> sDocument = new LinkedHashMap<>();
    private static boolean sLogOpen;

    public static synchronized void ntInitConfigOfdctool(Context context, unisdkdctoolListener listener) {
        sContext = context;
        sListener = listener;
    }

    public static synchronized void ntResetDocument() {
        sDocument.clear();
    }

    static synchronized void put(String key, String value) {
        sDocument.put(key, value);
    }

    public static synchronized Map<String, String> document() {
        return new LinkedHashMap<>(sDocument);
    }

    public static void ntSetLogOpen(boolean open) { sLogOpen = open; }

    public static void ntSetServerPort(int port) { put("ServerPort", String.valueOf(port)); }

    public static void ntSetScene(int scene) { put("Scene", String.valueOf(scene)); }

    public static void ntSetProp(String key, String value) { put(key, value); }

    public static void ntSetChannelName(String v) { put("ChannelName", v); }

    public static void ntSetGroupId(String v) { put("GroupId", v); }

    public static void ntSetPatchListURL(String v) { put("PatchListURL", v); }

    public static void ntSetPatchURL(String v) { put("PatchURL", v); }

    public static void ntSetProduct(String v) { put("Product", v); }

    public static void ntSetServerIP(String v) { put("ServerIP", v); }

    public static void ntSetServerListURL(String v) { put("ServerListURL", v); }

    public static void ntSetServerName(String v) { put("ServerName", v); }

    public static void ntSetStartType(String v) { put("StartType", v); }

    public static void ntSetUserId(String v) { put("UserId", v); }

    public static void ntSetUserName(String v) { put("UserName", v); }

    public static void ntSetManualURL1(String v) { put("ManualURL1", v); }

    public static void ntSetManualURL2(String v) { put("ManualURL2", v); }

    public static void ntSetManualURL3(String v) { put("ManualURL3", v); }
    public static void ntSetChannelSDKInitial(boolean v) { put("ChannelSDKInitial", String.valueOf(v)); }

    public static void ntSetChannelSDKPayment(boolean v) { put("ChannelSDKPayment", String.valueOf(v)); }

    public static void ntSetChannelSDKSignIn(boolean v) { put("ChannelSDKSignIn", String.valueOf(v)); }

    /** The upload id names the document: the MD5 of its JSON. */
    public static synchronized void ntStart() throws Exception {
        if (sContext == null) {
            throw new IllegalStateException("ntInitConfigOfdctool not called");
        }
        String doc = new JSONObject(sDocument).toString();
        if (sLogOpen) {
            Log.i("dctool", doc);
        }
        StringBuilder id = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(doc.getBytes("UTF-8"))) {
            id.append(String.format("%02x", b));
        }
        if (sListener != null) {
            sListener.onUploadID(id.toString());
        }
    }
}
