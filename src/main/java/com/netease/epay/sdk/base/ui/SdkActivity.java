package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

/**
 * Base of the SDK's screens: joins the SDK's screen stack and hands creation to
 * onCreateSdkActivity.
 */
public abstract class SdkActivity extends FragmentActivity {
    /** The screen is not in front (stopped); results then wait for its return. */
    protected boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().push(this);
        onCreateSdkActivity(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isBackground = false;
    }

    @Override
    protected void onStop() {
        isBackground = true;
        super.onStop();
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);

    /** Whether the page draws under a transparent status bar. */
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /** The title bar's back button. */
    public void back(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
