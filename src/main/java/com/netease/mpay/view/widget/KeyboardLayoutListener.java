/*
 * A global layout listener on a FloatEditor's decor view: on every layout pass it asks its
 * SoftInputGoneTask whether to schedule a keyboard check and, if so, posts the task to run 600 ms
 * later.
 */
package com.netease.mpay.view.widget;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.netease.mpay.Logger2;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener  {
    final FloatEditorPresenter.KeyboardWatcher watcher;
    final FloatEditor editor;
    final Handler handler;
    final FloatEditorPresenter.KeyboardCheckTask softInputGoneTask;

    KeyboardLayoutListener(FloatEditorPresenter.KeyboardWatcher watcher, FloatEditor editor) {
        this.watcher = watcher;
        this.editor = editor;

        // The Handler binds to the looper of the constructing thread, so the task runs there.
        handler = new Handler();
        softInputGoneTask = new SoftInputGoneTask(this, editor);
    }

    @Override
    public void onGlobalLayout() {
        if (null != softInputGoneTask && softInputGoneTask.shouldSchedule()) {
            Logger2.log("FEPresentController: onGlobalLayout check");
            // The task re-checks the geometry 600 ms after the layout that queued it; while one
            // post is pending, further layouts post nothing.
            handler.postDelayed(softInputGoneTask, 600);
        }
    }
}
