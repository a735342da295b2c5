/*
 * Static helpers that ask the PackageManager about other apps: whether a package is installed,
 * whether an app link resolves, and which signing certificates a package has. isPackagePresent
 * treats any throwable from getPackageInfo as not installed, and each named per-app check goes
 * through it. Signature checks call getSignatures, digest each certificate with MD5, hex-encode it
 * through WidgetUtils, and then hasSignature compares the hashes ignoring case. isMoAppInstalled
 * instead asks MConfigure and returns false on any throwable.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mostone.open.sdk.MConfigure;
import com.netease.mpay.widget.WidgetUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AppInstallUtil {

    public static boolean isAlipayInstalled(Context context) {
        return isPackagePresent(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isMoAppInstalled() {
        try {
            // Any throwable from the library call, including a missing class, is logged and turned
            // into false.
            return MConfigure.isMOAppInstalled();
        }catch (Throwable t){
            Logger2.logException(t);
        }
        return false;
    }

    public static boolean isQqInstalled(Context context) {
        return isPackagePresent(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackagePresent(context, "com.tencent.mm");
    }

    public static boolean isYixinInstalled(Context context) {
        return isPackagePresent(context, "im.yixin");
    }

    public static boolean isNeteaseGlInstalled(Context context) {
        return isPackagePresent(context, "com.netease.gl");
    }

    public static boolean isNeteaseGlAuthAvailable(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("neteaseglauthlogin").authority("applinks");
        intent.setData(builder.build());
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isPackagePresent(context, packageName);
    }

    /**
     * A null or empty expected signature never matches. Otherwise it must equal one of the
     * package's MD5 hex hashes, ignoring case, so uppercase and lowercase hex both match.
     */
    public static boolean hasSignature(Context context, String packageName, String signature) {
        if (TextUtils.isEmpty(signature))
            return false;

        for (String hash : getSignatureHashesMd5(context, packageName)) {
            if (signature.equalsIgnoreCase(hash))
                return true;
        }
        return false;
    }

    private static boolean isQqLiteInstalled(Context context) {
        return isPackagePresent(context, "com.tencent.qqlite");
    }

    /**
     * True if either the full or the lite package is present.
     */
    public static boolean isQqFamilyInstalled(Context context) {
        return isQqInstalled(context) || isQqLiteInstalled(context);
    }

    public static boolean isPackagePresent(Context context, String package_name) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks only whether the package exists; NameNotFoundException and any other
            // throwable both mean absent.
            pm.getPackageInfo(package_name, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static List<String> getSignatureHashesMd5(Context context, String packageName) {
        return getSignatureHashes(context, packageName, "MD5");
    }

    /**
     * Null, empty and all-whitespace strings count as blank; for example, " \t" is blank but " a"
     * is not.
     */
    public static boolean isBlank(String value) {
        if (value == null)
            return true;

        for (int i = 0, len = value.length(); i < len; ++i) {
            if (!Character.isWhitespace(value.charAt(i)))
                return false;
        }

        return true;
    }

    public static byte[] digest(byte[] data, String algorithm) {
        // Returns null for null or empty input, and for an algorithm the platform does not
        // provide.
        if (data == null || data.length <= 0)
            return null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * A blank package gives an empty list, never null. Any certificate whose hex hash comes back
     * empty is skipped.
     */
    private static List<String> getSignatureHashes(Context context, String packageName, String algorithm) {
        List<String> hashes = new ArrayList<>();
        if (isBlank(packageName))
            return hashes;

        Signature[] signatures = getSignatures(context, packageName);
        if (signatures != null && signatures.length > 0) {
            for (Signature signature : signatures) {
                String hash = WidgetUtils.bytesToHex(digest(signature.toByteArray(), algorithm));
                if (!TextUtils.isEmpty(hash))
                    hashes.add(hash);
            }
        }
        return hashes;
    }

    /**
     * From API 28 onward this uses SigningInfo: with several signers it returns the current APK
     * signers, and with one signer it returns the certificate history, which can hold more than
     * one entry after key rotation. Older versions read the deprecated signatures field. A blank
     * or unknown package gives null.
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        if (isBlank(packageName))
            return null;

        PackageInfo pkgInfo;
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (pkgInfo == null)
                    return null;

                SigningInfo signingInfo = pkgInfo.signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    return signingInfo.getApkContentsSigners();
                } else {
                    return signingInfo.getSigningCertificateHistory();
                }

            } else {
                //noinspection deprecation
                pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (pkgInfo == null)
                    return null;

                //noinspection deprecation
                return pkgInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
            return null;
        }
    }
}
