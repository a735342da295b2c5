/*
 * Singleton wrapper that asks MdidSdkHelper for device identifiers and delivers them through the
 * caller's IIdentifierListener. getOaid first sets up the SDK certificate, read by
 * loadPemFromAssetFile from an asset named after the app package plus ASSET_FILE_NAME_CERT. It
 * then starts the SDK, and for the result codes it logs as failures it calls onSupport itself with
 * an empty IdSupplierImpl. Certificate state is kept per instance, while the start and end
 * timestamps are static and shared.
 */
package com.telderex.micro.tools;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.ralmevex.common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MsaOaidHelper {
    private static final String TAG = "MsaOaidHelper";

    public static final String ASSET_FILE_NAME_CERT = ".cert.pem";

    /**
     * Stays false until InitCert returns true, so each getOaid call retries certificate setup
     * until one succeeds.
     */
    private boolean isCertInit = false;
    public boolean isSDKLogOn = true;
    public static long startTimeMillis = 0;
    public static long endTimeMillis = 0;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public volatile static MsaOaidHelper mMsaOaidHelper;

    public static MsaOaidHelper getInstance() {
        if (mMsaOaidHelper == null) {
            synchronized (MsaOaidHelper.class) {
                if (mMsaOaidHelper == null) {
                    mMsaOaidHelper = new MsaOaidHelper();
                }
            }
        }

        return mMsaOaidHelper;
    }

    /**
     * 获取 oaid
     * @param context context
     * @param iIdentifierListener 回调
     */
    public void getOaid(Context context, IIdentifierListener iIdentifierListener) {
        if (!isCertInit) {
            try {
                // Timing starts before certificate loading, so the logged duration includes it.
                startTimeMillis = System.currentTimeMillis();
                // For package a.b, the asset read is "a.b.cert.pem".
                String assetFileName = context.getPackageName() + ASSET_FILE_NAME_CERT;
                LogUtil.d(TAG, "assetFileName: " + assetFileName);
                // Any exception from reading the asset or from InitCert leaves isCertInit false.
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, assetFileName));
            } catch (Exception e) {
            }
            if (!isCertInit) {
                LogUtil.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        try {
            // A failure to set the timeout is ignored, and InitSdk still runs.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Exception e) {
        }

        // Set to the sdk-call-error code if InitSdk throws, so the listener is still called.
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, true, false, false, iIdentifierListener);
        } catch (Exception e) {
            errCode = 1008615;
        }

        IdSupplierImpl supplier = new IdSupplierImpl();
        // Each code logged as a failure gets an immediate onSupport call with an empty supplier;
        // the delay, ok and unknown branches do not call the listener here.
        if (errCode == 1008616) {
            LogUtil.w(TAG, "cert not init or check not pass");
            iIdentifierListener.onSupport(supplier);
        } else if (errCode == 1008612) {
            LogUtil.w(TAG, "device not supported");
            iIdentifierListener.onSupport(supplier);
        } else if (errCode == 1008613) {
            LogUtil.w(TAG, "failed to load config file");
            iIdentifierListener.onSupport(supplier);
        } else if (errCode == 1008611) {
            LogUtil.w(TAG, "manufacturer not supported");
            iIdentifierListener.onSupport(supplier);
        } else if (errCode == 1008614) {
            LogUtil.d(TAG, "result delay (async)");
        } else if (errCode == 1008615) {
            LogUtil.w(TAG, "sdk call error");
            iIdentifierListener.onSupport(supplier);
        } else if (errCode == 1008610) {
            LogUtil.d(TAG, "result ok (sync)");
        } else {
            LogUtil.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }

        // Elapsed time is logged whichever branch ran.
        endTimeMillis = System.currentTimeMillis();
        LogUtil.d(TAG, "Time Consume:" + (endTimeMillis - startTimeMillis));
    }

    /**
     * Lines are rejoined with '\n' to keep PEM line structure. On an IOException it returns "".
     * The stream is closed here.
     */
    public static String loadPemFromAssetFile(Context context, String assetsCerName) {
        try (InputStream is = context.getAssets().open(assetsCerName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String readerLine;
            StringBuilder sb = new StringBuilder();
            while ((readerLine = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, so a two-line file A, B
                // becomes "A\nB\n".
                sb.append(readerLine).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }
}
