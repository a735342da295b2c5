/*
 * Handles URLs raised during a payment. Uppay scheme URLs open only when every package in the
 * common config's uppay list is installed, and http or https links ending in .apk are opened for
 * download; a failure in either case shows an alert. handleUrl tells the caller whether it took
 * the URL.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

public class UpPayLauncher {
    private Activity activity;
    private String url;
    private Alerters dialog;

    public UpPayLauncher(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        this.dialog = new Alerters(activity);
    }

    /**
     * A null or empty list passes. Any exception from the package lookup counts as not installed
     * and stops the check.
     */
    private boolean allPackagesInstalled(ArrayList<String> packages) {
        if (packages == null) {
            return true;
        }

        for (String packageName : packages) {
            try {
                activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    private void handleUppay(String url) {
        CommonConfigStore commonConfigStore = new CommonConfigStore(activity);

        // The URL is not opened when a package is missing. Both that case and a failed open show
        // the same plugin alert.
        if (!allPackagesInstalled(commonConfigStore.getCommonConfig().uppayPackages)
                || !UiUtils.openUrl(activity, url)) {
            dialog.showAlert(PluginHelper.getString(activity, R.string.netease_mpay__uppay_err_plugin),
                    PluginHelper.getString(activity, R.string.netease_mpay__ok));
        }
    }

    private void handleDownload(String url) {
        if (!UiUtils.openUrl(activity, url)) {
            dialog.showAlert(PluginHelper.getString(activity, R.string.netease_mpay__uppay_err_download),
                    PluginHelper.getString(activity, R.string.netease_mpay__ok));
        }
    }

    public boolean handleUrl(String url) {
        // A null URL is reported as handled, with nothing done.
        if (url == null) {
            return true;
        }

        // matches needs the whole string to fit the pattern, so an .apk link followed by a query
        // string is not taken and the method returns false.
        if (url.matches("uppay://.*")) {
            handleUppay(url);
        } else if (url.matches("http(s)?://.+\\.apk")) {
            handleDownload(url);
        } else {
            return false;
        }
        return true;
    }
}
