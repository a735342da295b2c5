/*
 * Hosts one web view fragment for a URL taken from the launching intent, and simply finishes when
 * exit is requested.
 */
package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;

public class RedPaperActivity extends FragmentLayoutActivity {

    private String redPaperUrl;

    @Override
    public Fragment getFirstFragment() {
        return WebViewFragment.newInstance(true, redPaperUrl);
    }

    @Override
    public void interceptExit() {
        finish();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Read before the superclass setup runs; without this extra redPaperUrl stays null.
            redPaperUrl = getIntent().getStringExtra("key_redpaper_url");
        }
        super.onCreateSdkActivity(savedInstanceState);
    }
}
