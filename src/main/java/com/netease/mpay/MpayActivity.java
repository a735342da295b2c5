/*
 * Puts every page inside a shared action-bar layout. Each setContentView variant inflates the bar
 * layout, applies notch padding, places the page content in the content container, then fills in
 * the title, home button and menu from the controller. Notch padding is applied only for landscape
 * resources whose window has layout fullscreen flags set; portrait resources leave fullscreen
 * instead.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.view.widget.NotchInsetProvider;
import com.netease.mpay.widget.SafeClickListener;

/**
 * 带导航栏的Activity
 */
public class MpayActivity extends BaseActivity {
    public void inflateActionBar(final BaseController2 controller) {

        final FragmentActivity activity = controller.activity;

        TextView title = activity.findViewById(R.id.netease_mpay__action_title);
        title.setText(controller.pageTitle);

        View home = activity.findViewById(R.id.netease_mpay__action_home);
        // The home button calls onBackPressed, so it goes through the controller's back handling
        // in BaseActivity.
        home.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                activity.onBackPressed();
            }
        }.enableCustomListener());

        View menu = activity.findViewById(R.id.netease_mpay__action_menu);
        // The menu is shown only when the controller reports the back key as enabled.
        menu.setVisibility(controller.isBackKeyEnabled() ? View.VISIBLE : View.GONE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is inflated into the content container instead of replacing the
        // whole window.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        updateNotchPadding();
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
        inflateActionBar(controller);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        updateNotchPadding();
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
        inflateActionBar(controller);
    }

    private void updateNotchPadding() {
        // In landscape with layout flags set, padding goes to the content area and to the home and
        // menu buttons.
        if (SdkSupportUtils.isLandscapeResource((Context) this)) {
            if (isSystemUiVisible()) {
                NotchInsetProvider.getInstance(this).applyNotchPadding(this, getWindow(),
                        new NotchInsetProvider.PaddingTarget[]{
                                new NotchInsetProvider.PaddingTarget(
                                        findViewById(R.id.netease_mpay__activity_content),
                                        false,
                                        3),
                                new NotchInsetProvider.PaddingTarget(findViewById(R.id.netease_mpay__action_home), true, 1),
                                new NotchInsetProvider.PaddingTarget(findViewById(R.id.netease_mpay__action_menu), true, 2)});
            }
        } else {
            NotchInsetProvider.getInstance(this).exitFullscreen(this, getWindow());
        }
    }

    /**
     * Below Android P this always returns true. From P on, it returns true when the
     * layout-fullscreen or hide-navigation flag is set.
     */
    private boolean isSystemUiVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    || (flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
        } else {
            return true;
        }
    }
}
