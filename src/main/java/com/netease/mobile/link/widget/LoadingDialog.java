/*
 * A non-cancelable dialog that shows a full-size loading layout on a transparent window with no
 * title. create is the only way to build one. showSafely and dismissSafely check whether the
 * dialog is showing before they act, and they ignore exceptions. show surrounds the framework call
 * with DeviceUtil window hooks.
 */
package com.netease.mobile.link.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.mobile.link.R;
import com.netease.mobile.link.util.DeviceUtil;

public final class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context activity) {
        LoadingDialog dialog = new LoadingDialog(activity);
        // The back key and outside touches cannot close it, so the code must dismiss it
        // explicitly.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * If show throws, the exception is ignored and the dialog simply stays hidden.
     */
    public void showSafely() {
        if (!this.isShowing()) {
            try {
                this.show();
            } catch (Exception e) {
            }
        }
    }

    public void dismissSafely() {
        if (this.isShowing()) {
            try {
                this.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so only the inflated layout is visible.
            // requestFeature must run before setContentView, or the framework throws.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            DeviceUtil.setupWindow(window);
        }
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.mobile_link__loading, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // The hooks run in a fixed order: one before super.show, then setup and the after-hook
        // once the window is showing.
        DeviceUtil.beforeShowWindow(getWindow());
        super.show();
        DeviceUtil.setupWindow(getWindow());
        DeviceUtil.afterShowWindow(getWindow());
    }
}
