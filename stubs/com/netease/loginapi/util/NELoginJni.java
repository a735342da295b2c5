// Stand-in for the login SDK's native library: the cipher names it hands out and the app's signing-certificate MD5.
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public final class NELoginJni {
    private NELoginJni() {
    }

    /** 4: the key algorithm, 5: the cipher transformation. */
    public static String getConsts(int which) {
        switch (which) {
            case 4:
                return "AES";
            case 5:
                return "AES/ECB/PKCS5Padding";
            default:
                return "";
        }
    }

    /**
     * MD5 of the app's signing certificate; an Integer error code when there is none, or several
     * and several are not allowed.
     */
    @SuppressWarnings("deprecation")
    public static Object getSignatureMd5Bytes(Context context, boolean allowMultiple) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return -17;
            }
            if (signatures.length > 1 && !allowMultiple) {
                return -18;
            }
            return MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
        } catch (Exception e) {
            return -19;
        }
    }
}
