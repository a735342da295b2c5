/*
 * Turns each layout pass of an editor dialog's window into a possible delayed keyboard check. The
 * check itself decides whether to post. When it agrees, it runs on the handler 600 ms later and
 * may dismiss the dialog through DelayedKeyboardCheck.
 */
package com.netease.mobile.link.widget.editor;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.netease.mobile.link.log.Logger2;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PresentController.PresentRecord record;

    final Handler handler;

    final EditorDialog dialog;

    final PresentController.KeyboardCheck keyboardCheck;

    GlobalLayoutListener(final PresentController.PresentRecord record,
                         final EditorDialog dialog) {
        this.record = record;
        this.dialog = dialog;
        handler = new Handler();
        keyboardCheck = new DelayedKeyboardCheck(this, dialog);
    }

    @Override
    public final void onGlobalLayout() {
        if (keyboardCheck == null || !keyboardCheck.shouldSchedule()) {
            return;
        }

        Logger2.log("FEPresentController: onGlobalLayout check");
        // The handler is bound to the looper of the thread that built this listener, so the check
        // runs on that thread.
        handler.postDelayed(keyboardCheck, 600L);
    }
}
