/*
 * Saves static server settings (debug and sandbox flags, secret key, server mode, the four server
 * and queue URLs, account manager mode) into a Bundle and writes them back onto the static fields
 * later. saveState also writes a "consts0" marker, which hasSavedState checks. restoreState does
 * not check that marker, so callers test hasSavedState first. Every key must match exactly between
 * saveState and restoreState.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;

public class ConstsBundleHelper {

    public static void saveState(Bundle out) {
        out.putBoolean("consts0", true);
        out.putBoolean("consts1", ServerConfig.isDebug);
        out.putBoolean("consts2", ServerConfig.isSandbox);
        out.putString("consts3", ServerConfig.secretKey);
        out.putInt("const4", ServerConfig.getServerMode());
        out.putString("const6", ServerUrls.serverUrl);
        out.putString("const7", ServerUrls.queueUrl);
        out.putString("const8", ServerUrls.serverUrlIpv6);
        out.putString("const9", ServerUrls.queueUrlIpv6);
        // -1 records that no account manager was set, and restoreState then leaves accountManager
        // unchanged.
        out.putInt("consts10", ServerConfig.accountManager != null ? ServerConfig.accountManager.getMode() : -1);
    }

    public static boolean restoreState(Activity activity, Bundle in) {
        if (in == null) {
            return false;
        } else {
            ServerConfig.isDebug = in.getBoolean("consts1", false);
            ServerConfig.isSandbox = in.getBoolean("consts2", false);
            String secretKey = in.getString("consts3");
            // A missing key keeps the current secret key instead of overwriting it with null.
            ServerConfig.secretKey = secretKey == null ? ServerConfig.secretKey : secretKey;
            ServerConfig.setServerMode(in.getInt("const4", 0));
            // Unlike the secret key, an absent URL key sets its field to null.
            ServerUrls.serverUrl = in.getString("const6");
            ServerUrls.queueUrl = in.getString("const7");
            ServerUrls.serverUrlIpv6 = in.getString("const8");
            ServerUrls.queueUrlIpv6 = in.getString("const9");

            final int CONSTS_10_ACCOUNT_MANAGER_DEFAULT_VALUE = -1;
            int accountMode = in.getInt("consts10", CONSTS_10_ACCOUNT_MANAGER_DEFAULT_VALUE);
            if (CONSTS_10_ACCOUNT_MANAGER_DEFAULT_VALUE != accountMode) {
                ServerConfig.accountManager = AppLocale.createForMode(accountMode);
                ServerConfig.accountManager.applyToContext(activity);
            }
            return true;
        }
    }

    public static boolean hasSavedState(Bundle in) {
        return in != null && in.getBoolean("consts0", false);
    }
}
