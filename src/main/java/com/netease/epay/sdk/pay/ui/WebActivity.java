package com.netease.epay.sdk.pay.ui;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.pay.R;

/** A screen of pay web pages: leaving the page lets it finish (e.g. ask how the order went). */
public abstract class WebActivity extends FragmentLayoutActivity {

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (page instanceof WebViewFragment) {
            ((WebViewFragment) page).finish();
        } else {
            super.onBackPressed();
        }
    }
}
