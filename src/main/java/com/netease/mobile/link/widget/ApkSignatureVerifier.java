/*
 * Checks an archive file against an expected signing value, and can separately load the archive's
 * package metadata. readCertificates opens the file as a jar, reads the AndroidManifest.xml entry
 * to its end so that its certificates become available, and encodes each certificate as a string.
 * verifySignature then hashes the bytes of each encoded string, encodes that hash, and compares
 * the result with the caller's value. The constructor has no part in this and only fills
 * packageInfo.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ApkSignatureVerifier {
    /**
     * Stays null when getPackageArchiveInfo returns null or throws, so callers must null-check it.
     */
    public PackageInfo packageInfo;

    public ApkSignatureVerifier(Context context, String path) {
        PackageManager packageManager = context.getPackageManager();
        try {
            this.packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        }
        catch(Throwable e) {
            Logger2.error(e);
        }
    }

    /**
     * The result is never null: it is empty when the manifest entry is absent, when the entry has
     * no certificates, or when anything throws, because every Throwable is caught here.
     */
    private static List<String> readCertificates(File packageFile) {
        List<String> certificates = new ArrayList();
        try {
            JarFile apk = new JarFile(packageFile);
            JarEntry jarEntry = apk.getJarEntry("AndroidManifest.xml");
            if(jarEntry != null) {
                byte[] readBuffer = new byte[2048];
                InputStream inputStream = apk.getInputStream(jarEntry);
                // the entry's certificates are only available once it has been read to the end
                while (inputStream.read(readBuffer, 0, readBuffer.length) != -1) {
                }
                inputStream.close();
                Certificate[] certs = jarEntry.getCertificates();
                if (certs != null) {
                    for (Certificate cert : certs) {
                        certificates.add(DeviceUtil.encodeBytes(cert.getEncoded()));
                    }
                }
            }
        } catch (Throwable e) {
        }
        return certificates;
    }

    /**
     * Returns true at the first match, and false for an unreadable or unsigned file. The hash
     * covers the encoded string's bytes in the platform default charset, not the raw certificate
     * bytes, so the expected value must be derived the same way.
     */
    public static boolean verifySignature(File packageFile, String signature) {
        List<String> list = readCertificates(packageFile);
        for (String cert : list) {
            if(TextUtils.isEmpty(cert)) {
                continue;
            }
            if(TextUtils.equals(signature, DeviceUtil.encodeBytes(DeviceUtil.hashBytes(cert.getBytes())))) {
                return true;
            }
        }
        return false;
    }
}
