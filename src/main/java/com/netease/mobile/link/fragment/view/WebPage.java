/*
 * Hosts a WebViewEx that loads the address carried in the page title, with a bridge configured
 * from the orientation, a version string and the session's sdkReady flag. The page registers
 * itself as the TitleCallback, so web titles update the activity's title view and a close request
 * refreshes the switcher. It builds its own view so it can wire a back button, which is hidden
 * when the page info has no phone. Each show and refresh reapplies the status bar layout: regions
 * in an immersive landscape configuration, a reset in portrait.
 */
package com.netease.mobile.link.fragment.view;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.fragment.BasePage;
import com.netease.mobile.link.util.DeviceUtil;
import com.netease.mobile.link.web.BridgeConfig;
import com.netease.mobile.link.web.TitleCallback;
import com.netease.mobile.link.web.WebViewEx;
import com.netease.mobile.link.widget.SafeClickListener;
import com.netease.mobile.link.widget.statusbar.StatusBarHelper;

public class WebPage extends BasePage implements TitleCallback {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__web_page;
    }

    /**
     * This inflates the layout itself and then calls bindView explicitly, so the web view is set
     * up after the back button is wired.
     */
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.mobile_link__web_page, container, false);

        View backBtn = contentView.findViewById(R.id.mobile_link__action_home);
        backBtn.setOnClickListener(new SafeClickListener() {

            @Override
            public final void onCustomClick() {
                switcher.refresh();
            }
        }.enableDelegate());

        // A null or empty phone hides the back button, leaving the bridge close callback as the
        // way back.
        if(TextUtils.isEmpty(info.phone)) {
            backBtn.setVisibility(View.GONE);
        }

        bindView(contentView);
        return contentView;
    }

    @Override
    public final void onShow() {
        super.onShow();
        setupFullscreen();
    }

    @Override
    public final void bindView(View contentView) {
        WebViewEx webViewEx = contentView.findViewById(R.id.mobile_link__web);
        webViewEx.setFocusable(true);
        webViewEx.setFocusableInTouchMode(true);

        // The title field holds the URL, as OnePassPhonePage sets it when opening an agreement.
        webViewEx.loadUrl(info.title);

        boolean landscape = DeviceUtil.isLandscape(activity);
        // This page is passed as the TitleCallback whose setTitle and onClose are implemented
        // below.
        webViewEx.registered(activity, activity.getAssets(), new BridgeConfig(landscape,
                "a1.6.0", LinkSession.getInstance().sdkReady), LinkSession.createList(), this);
    }

    @Override
    public final void setTitle(String title) {
        // An empty title is ignored, so the previous title stays on screen.
        if(TextUtils.isEmpty(title)) {
            return;
        }
        // The title view is looked up on the activity, not in this page's content view.
        TextView titleView = activity.findViewById(R.id.mobile_link__title);
        if(titleView == null) {
            return;
        }

        titleView.setText(title);
    }

    @Override
    public final String getPageName() {
        return null;
    }

    @Override
    public final void onClose() {
        //返回 刷新页面
        switcher.refresh();
    }

    private void setupFullscreen() {
        Activity activity = this.activity;
        // The landscape bool resource picks the branch. A landscape configuration that is not
        // immersive gets neither regions nor a reset.
        if(activity.getResources().getBoolean(R.bool.mobile_link__config_landscape)) {
            boolean isFullScreen = isImmersive();
            if(isFullScreen) {
                StatusBarHelper.from(activity)
                        .applyRegions(activity, activity.getWindow(), new StatusBarHelper.StatusBarRegion[]{
                                new StatusBarHelper.StatusBarRegion(activity.findViewById(R.id.mobile_link__action_home), 1),
                                new StatusBarHelper.StatusBarRegion(activity.findViewById(R.id.mobile_link__content), 3)});
            }
        } else {
            StatusBarHelper.from(activity).reset(activity, activity.getWindow());
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        // The layout is applied after super.refresh() so it acts on the views as they stand after
        // the refresh.
        setupFullscreen();
    }

    private boolean isImmersive() {
        // below Android P the window is always treated as laid out full screen
        boolean isImmersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        if(!isImmersive) {
            return true;
        }
        int uiVisible = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Either layout flag is enough. On API P or later, a decor view with only HIDE_NAVIGATION
        // set returns true, and one with neither flag returns false.
        isImmersive = (uiVisible & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (uiVisible & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
        return isImmersive;
    }
}
