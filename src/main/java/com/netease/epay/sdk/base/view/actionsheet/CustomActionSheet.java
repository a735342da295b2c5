/*
 * Shows a given view in a dialog with no title, pinned to the bottom of the screen at full width.
 * The same dialog is reused by each show, and isShow and dismiss act on it.
 */
package com.netease.epay.sdk.base.view.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet that slides up from the bottom of the screen with the content given.
 */
public class CustomActionSheet {
    private final Dialog dialog;

    public CustomActionSheet(Activity activity) {
        dialog = new Dialog(activity);
        // This must come before setContentView, because Android rejects window features once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show(View content) {
        // A view can have only one parent, so it is detached first; otherwise setContentView fails
        // for a view that was shown before.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
