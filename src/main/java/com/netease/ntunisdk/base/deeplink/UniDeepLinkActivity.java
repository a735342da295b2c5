package com.netease.ntunisdk.base.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Where the SDK's notifications and links lead: it brings the game back to the front with the
 * intent's data and closes.
 */
public class UniDeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        UniSdkUtils.i("UniSDK DeepLink", "open " + getIntent().getDataString() + " -> " + launch);
        if (launch != null) {
            launch.setData(getIntent().getData());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
