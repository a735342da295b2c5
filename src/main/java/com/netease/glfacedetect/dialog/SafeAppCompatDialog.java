/*
 * Dialog whose show() and dismiss() both consult isActivityGone() first, which unwraps the
 * dialog's context down to its Activity.
 */
package com.netease.glfacedetect.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog that is not shown or dismissed once its activity is finishing or gone, where the
 * window manager would throw.
 */
public class SafeAppCompatDialog extends AppCompatDialog {

    public SafeAppCompatDialog(Context context) {
        super(context);
    }

    public SafeAppCompatDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SafeAppCompatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private boolean isActivityGone() {
        Context context = getContext();
        // Peels off ContextWrapper layers, such as a theme wrapper, until an Activity or a context
        // that is not a wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no Activity is found, the dialog counts as not gone, so show and dismiss go ahead
        // as usual.
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    @Override
    public void show() {
        if (!isActivityGone()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // A dialog whose show was skipped is not showing, so this check also skips its dismiss.
        if (isShowing() && !isActivityGone()) {
            super.dismiss();
        }
    }
}
