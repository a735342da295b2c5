/*
 * Process-wide holder for at most one LoadingDialog. show creates the dialog on first use for the
 * given activity and reuses it until dismiss. dismiss hides the dialog and drops the reference, so
 * the next show builds a fresh one.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;

public class LoadingDialogManager {
    private static LoadingDialogManager sInstance;
    private LoadingDialog dialog;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        synchronized (LoadingDialogManager.class){
            if (sInstance == null) {
                sInstance = new LoadingDialogManager();
            }
        }
        return sInstance;
    }

    public final void show(Activity activity) {
        // Does nothing for a null or finishing activity. A later call with a different activity
        // still reuses the dialog built for the first one, until dismiss is called.
        if (activity != null && !activity.isFinishing()) {
            if (this.dialog == null) {
                this.dialog = LoadingDialog.create(activity);
            }
            this.dialog.showSafely();
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismissSafely();
            dialog = null;
        }
    }
}
