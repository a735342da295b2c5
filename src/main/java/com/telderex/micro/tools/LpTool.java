/*
 * Asks the light-play SDK to force-close a session through its debug_set call. The first overload
 * builds the request from the uuid and flowId stored in SharedPrefs plus gid and the credential
 * keys from the caller's extras. It also attaches a force-quit listener that only logs the
 * returned code and message. The second overload passes the caller's bundle unchanged to a fresh
 * ILightPlay from APIFactory.
 */
package com.telderex.micro.tools;

import android.os.Bundle;
import android.text.TextUtils;

import com.draletro.play.sdk.APIFactory;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.OnForceQuitListener;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.utils.SharedPrefs;

public class LpTool {

    private static final String TAG = "YIKE.LpTool";

    public static void forceQuitServer(ILightPlay lightPlay, Bundle extras) {
        // 强制关闭对局
        String uuid = SharedPrefs.get("uuid");
        String flowId = SharedPrefs.get("flowId");
        // Without a stored uuid or flowId the call returns before contacting the SDK.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(flowId)) {
            return;
        }
        LogUtil.d(TAG, "forceQuitServer uuid: " + uuid + ", flowId: " + flowId);

        // extras must not be null. A missing or empty gid also ends the call silently.
        String gid = extras.getString("gid");
        if (TextUtils.isEmpty(gid)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        // gid arrives as a string but is sent as an int, so a non-numeric value throws
        // NumberFormatException here.
        bundle.putInt("gid", Integer.parseInt(gid));
        bundle.putString("flowId", flowId);

        // These four keys are copied as they are, and any missing one is stored as null.
        bundle.putString("appId", extras.getString("appId"));
        bundle.putString("bizId", extras.getString("bizId"));
        bundle.putString("accessKey", extras.getString("accessKey"));
        bundle.putString("accessKeySecret", extras.getString("accessKeySecret"));

        // The listener is set on the given lightPlay before the request is sent, so the reply is
        // logged.
        lightPlay.setOnForceQuitListener(new OnForceQuitListener() {
            @Override
            public void onForceQuit(int code, String msg) {
                LogUtil.d(TAG, "onForceQuit code: " + code + " message: " + msg);
            }
        });

        lightPlay.debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2026", bundle, null, null, null);
    }

    public static void forceQuitServer(Bundle extras) {
        APIFactory.createILightPlay().debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2024", extras, null, null, null);
    }

}
