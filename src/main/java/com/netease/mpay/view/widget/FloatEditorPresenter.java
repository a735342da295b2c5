/*
 * A process-wide singleton that keeps one watched FloatEditor at a time, together with a
 * KeyboardWatcher for it. show replaces any previous watcher, registers a global layout listener
 * on the dialog's decor view and then shows the dialog. dismiss and onDismissed remove that
 * listener and clear the watcher only when it belongs to the given dialog. KeyboardCheckTask
 * infers keyboard visibility from geometry: the keyboard counts as showing when the bottom of the
 * dialog's decor view sits more than 100 px above the display bottom. The presenter's instance
 * methods are all synchronized.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mpay.Logger2;

public class FloatEditorPresenter {
    /**
     * Posted from layout callbacks: pending keeps at most one copy queued, and keyboardWasOn
     * records that the keyboard was seen, so that run can detect when it goes away.
     */
    abstract static class KeyboardCheckTask implements Runnable {
        private Window window;
        /**
         * The display height captured at construction; it is zero when there is no window, and
         * shouldSchedule then never schedules.
         */
        private int screenHeight;

        /**
         * Set when a run is queued and cleared at the end of run.
         */
        public volatile boolean pending;
        public volatile boolean keyboardWasOn;


        KeyboardCheckTask(FloatEditor editor) {
            window = null != editor ? editor.getWindow() : null;
            if (null != window) {
                WindowManager wm = window.getWindowManager();
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);

                screenHeight = point.y;
            } else {
                screenHeight = 0;
            }

            pending = false;
            keyboardWasOn = false;
        }

        private boolean isKeyboardVisible() {
            View windowView = null == window ? null : window.getDecorView();
            if (null != windowView) {

                int[] coord = new int[2];
                windowView.getLocationOnScreen(coord);
                Logger2.log(String.format("FEPresentController: isKeyboardOn: @windowY=%d, @windowHeight=%d, @screenHeight=%d",
                        coord[1], windowView.getHeight(),
                        screenHeight));

                int gap = 100;
                // Example: window top 1000, height 800, screen 2340 gives 1000 + 800 + 100 = 1900
                // < 2340, so the keyboard counts as visible; a window reaching 2300 gives 2400,
                // which is not less than 2340, so it counts as hidden.
                return coord[1] + windowView.getHeight() + gap < screenHeight;
            }
            return false;
        }

        abstract void onKeyboardGone();

        /**
         * While the keyboard looks visible, this only records keyboardWasOn. It returns true only
         * when the keyboard looks hidden and no run is pending, so a check is queued after the
         * first layout in which it seems gone.
         */
        public synchronized boolean shouldSchedule() {
            if (screenHeight <= 0) {
                return false;
            }

            if (isKeyboardVisible()) {
                keyboardWasOn = true;
            } else if (!pending) {	    // only schedule when there is no previous task in queue waiting
                pending = true;
                return true;
            }

            return false;
        }

        @Override
        public void run() {
            boolean isOn = isKeyboardVisible();
            Logger2.log("FEPresentController: onGlobalLayout check run: " + isOn);
            // The delayed re-check fires onKeyboardGone only on a confirmed on-to-off change, then
            // resets the flag so it fires once per hide.
            if (keyboardWasOn && !isOn) {
                keyboardWasOn = false;
                onKeyboardGone();
            }

            // pending is cleared last, so the next layout pass can schedule a new check.
            pending = false;
        }
    }

    /**
     * Ties one dialog to its layout listener and to the window token of the field that opened it.
     */
    static class KeyboardWatcher {
        final IBinder windowToken;
        final FloatEditor dialog;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public KeyboardWatcher(ExpandEditText caller, FloatEditor dialog) {
            // The caller's token lets hideKeyboard close the soft input opened for that field's
            // window.
            windowToken = caller.getWindowToken();
            this.dialog = dialog;

            layoutListener = new KeyboardLayoutListener(this, dialog);
            try {
                dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } catch (Exception e) {
                // If registration fails, the listener is set to null, so removeLayoutListener does
                // nothing.
                layoutListener = null;
            }
        }

        @SuppressWarnings("deprecation")
        public void removeLayoutListener() {
            if (null != dialog && null != layoutListener) {
                Window window = dialog.getWindow();
                try {
                    ViewTreeObserver ob = window.getDecorView().getViewTreeObserver();
                    // The removal method was renamed in API 16; older versions need the deprecated
                    // name.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ob.removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        ob.removeGlobalOnLayoutListener(layoutListener);
                    }
                } catch (Exception e) {}
            }
        }

        public void hideKeyboard(Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        public boolean isFor(FloatEditor dialog) {
            return this.dialog == dialog;
        }
    }

    private static FloatEditorPresenter instance;

    private KeyboardWatcher watcher;

    private FloatEditorPresenter() {
        watcher = null;
    }

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized FloatEditorPresenter getInstance() {
        if (null == instance) {
            instance = new FloatEditorPresenter();
        }

        return instance;
    }

    synchronized void  onDismissed(Context context, FloatEditor dialog) {
        if (null != watcher) {
            // The keyboard is hidden even when the watcher belongs to another dialog; the watcher
            // itself is cleared only for its own dialog.
            watcher.hideKeyboard(context);

            if (watcher.isFor(dialog)) {
                watcher.removeLayoutListener();
                watcher = null;
            }
        }
    }

    synchronized void show(ExpandEditText caller, FloatEditor dialog) {
        Logger2.log("FEPresentController: show: " + caller + " " + dialog);
        // Nothing happens for a null argument or a caller that is not visible.
        if (null == caller || null == dialog || View.VISIBLE != caller.getVisibility()) {
            return;
        }

        // If the same dialog is already showing, this is a no-op. If the dialog is not showing, or
        // a different dialog comes in, the old listener is removed and a new watcher is created
        // below.
        if (null != watcher && watcher.isFor(dialog) && dialog.isShowing()) {
            // the same dialog is already showing; otherwise it is replaced below
            return;
        }

        if (null != watcher) {
            watcher.removeLayoutListener();
        }
        watcher = new KeyboardWatcher(caller, dialog);
        dialog.show();
    }

    /**
     * The given dialog is dismissed even when it is not the watched one; the watcher is cleared
     * only when it belongs to that dialog.
     */
    synchronized void dismiss(FloatEditor dialog) {
        Logger2.log("FEPresentController: dismiss: " + dialog);
        if (null != dialog) {
            dialog.dismiss();
        }

        if (null != watcher && watcher.isFor(dialog)) {
            watcher.removeLayoutListener();
            watcher = null;
        }
    }

    /**
     * Drops the watcher and its layout listener without dismissing any dialog.
     */
    public synchronized void release() {
        if (null != watcher) {
            watcher.removeLayoutListener();
            watcher = null;
        }
    }

}
