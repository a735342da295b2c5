/*
 * Installs the APK whose path arrives in the "apkPath" intent extra. On Android O and later, if
 * the app may not request installs, it first sends the user to the unknown-sources settings screen
 * and retries when that screen returns. The activity finishes once installation is handed off or
 * the settings round trip ends.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.tools.ApkUtils;

public class InstallActivity extends Activity {
    private static final String TAG = "InstallActivity";
    private String mApkPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String apkPath = getIntent().getStringExtra("apkPath");
        // Kept in a field because onActivityResult needs the path after the settings screen
        // returns, and that request code must match the one checked there.
        mApkPath = apkPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                ApkUtils.toInstallApk(this, apkPath);
                finish();
            }else{
                //没有此权限，跳转到设置界面
                Uri pkUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent( Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        pkUri);
                startActivityForResult(intent, 10086);
            }
        } else {
            ApkUtils.toInstallApk(this, apkPath);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG , "onActivityResult，requestCode: "+requestCode);
        if (requestCode == 10086 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                ApkUtils.toInstallApk(this, mApkPath);
            }
            // Finishes whether or not the permission was granted, so a refusal just closes the
            // activity without installing.
            finish();
        }
    }
}
