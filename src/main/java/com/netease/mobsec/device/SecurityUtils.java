package com.netease.mobsec.device;

import android.content.Context;
import android.os.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class SecurityUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private SecurityUtils() {
    }

    /** The SDK's hidden names are not held in this build: the characters are handed back as they are. */
    static String decodeName(char[] chars, String key) {
        return new String(chars);
    }

    static String decodeText(char[] chars, String key) {
        return new String(chars);
    }

    /** A rooted device or an attached debugger. */
    static boolean isUnsafeEnvironment() {
        if (Debug.isDebuggerConnected()) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    static boolean isValidUrl(String url) {
        try {
            return url != null && "https".equals(new URL(url).getProtocol());
        } catch (Exception e) {
            return false;
        }
    }

    /** The package of the device-information service (its name is hidden too). */
    static String getTargetPackage(Context context) {
        return decodeName(new char[]{}, "");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
