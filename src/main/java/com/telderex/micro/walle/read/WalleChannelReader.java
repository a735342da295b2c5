package com.telderex.micro.walle.read;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads the channel written into the installed APK's signing block (JSON under id 0x71777777).
 */
public final class WalleChannelReader {
    static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    /**
     * @return the "channel" value, or null when the APK carries none
     */
    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        String raw = PayloadReader.getString(new File(apkPath), CHANNEL_BLOCK_ID);
        if (raw == null) {
            return null;
        }
        try {
            return new JSONObject(raw).optString("channel", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
