/*
 * Keeps at most one editor dialog presentation active per process and closes that dialog once its
 * soft keyboard goes away. show wraps the edit text and dialog in a PresentRecord, which hooks a
 * layout listener into the dialog's decor view. dismiss and hide end a record only when it belongs
 * to the given dialog. KeyboardCheck, driven by each layout pass, remembers that the keyboard was
 * open and invokes its subclass hook once it later sees it closed. All entry points synchronize on
 * the singleton.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mobile.link.log.Logger2;

public final class PresentController {

    private PresentController() {
    }

    private static PresentController instance = null;

    public static synchronized PresentController getInstance() {
        if (instance == null) {
            instance = new PresentController();
        }
        return instance;
    }

    /**
     * Record for the dialog currently presented, or null; replaced on each accepted show and
     * cleared by dismiss or hide for the same dialog.
     */
    private PresentRecord presentRecord = null;

    final synchronized void show(
            final ExpandEditText expandedEditText, final EditorDialog dialog) {
        Logger2.log("FEPresentController: show: " + expandedEditText + " "
                + dialog);

        // Rejects missing arguments, an edit text that is not VISIBLE, and a repeat show of the
        // recorded dialog while it is showing; a recorded but hidden dialog gets a fresh record
        // and is shown again.
        if (expandedEditText == null
                || dialog == null
                || expandedEditText.getVisibility() != View.VISIBLE
                || (presentRecord != null && presentRecord.isFor(dialog) && dialog
                .isShowing())) {
            return;
        }

        // Removes the previous dialog's layout listener first, so its layout passes stop
        // scheduling checks once the new record takes over.
        if (presentRecord != null) {
            presentRecord.detach();
        }
        presentRecord = new PresentRecord(expandedEditText, dialog);
        dialog.show();
    }

    /**
     * The dialog is dismissed even when it is not the recorded one; the record is detached and
     * cleared only for the matching dialog, so a null dialog changes nothing.
     */
    final synchronized void dismiss(final EditorDialog dialog) {
        Logger2.log("FEPresentController: dismiss: " + dialog);

        if (dialog != null) {
            dialog.dismiss();
        }

        if (presentRecord != null && presentRecord.isFor(dialog)) {
            presentRecord.detach();
            presentRecord = null;
        }
    }

    /**
     * Hides the keyboard with the window token captured at show time, but leaves the dialog
     * showing; with no record it does nothing, not even hide the keyboard.
     */
    final synchronized void hide(final Context context, final EditorDialog dialog) {
        if (presentRecord == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(presentRecord.windowToken, 0);
        }
        if (presentRecord.isFor(dialog)) {
            presentRecord.detach();
            presentRecord = null;
        }
    }

    /**
     * Runnable that judges whether the soft keyboard covers part of a window by comparing the
     * decor view's bottom edge with the display height read at construction.
     */
    static abstract class KeyboardCheck implements Runnable {
        private int screenHeight;

        private Window window;

        public volatile boolean keyboardWasOn;

        public volatile boolean scheduled;

        KeyboardCheck(final EditorDialog dialog) {
            window = dialog != null ? dialog.getWindow() : null;

            if (window != null) {
                final WindowManager wm = window.getWindowManager();
                final Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                screenHeight = size.y;
            } else {
                screenHeight = 0;
            }

            scheduled = false;
            keyboardWasOn = false;
        }

        private boolean isKeyboardOn() {
            final View dv = window != null ? window.getDecorView() : null;
            if (dv != null) {
                final int[] xy = new int[2];
                // The keyboard counts as on when the view ends more than 100 px above the display
                // bottom: display 1920, top 0, height 1200 gives 1300 < 1920, on; height 1850
                // gives 1950, off.
                dv.getLocationOnScreen(xy);

                final String msg = String.format(
                        "FEPresentController: "
                                + "isKeyboardOn: @windowY=%d, @windowHeight=%d, "
                                + "@screenHeight=%d", xy[1], dv.getHeight(),
                        screenHeight);
                Logger2.log(msg);

                // 在DecorView距离屏幕底部小于100时，认为已经隐藏掉键盘
                if(xy[1] + dv.getHeight() + 100 < screenHeight) {
                    return true;
                }
            }

            return false;
        }

        abstract void onSoftInputGone();

        /**
         * An open keyboard only sets keyboardWasOn; a closed one returns true once, then false
         * until run clears scheduled, so at most one check waits at a time.
         */
        public final synchronized boolean shouldSchedule() {
            if (screenHeight <= 0) {
                return false;
            }

            final boolean keyboardOn = isKeyboardOn();
            if (keyboardOn) {
                keyboardWasOn = true;
                return false;
            }

            if (scheduled) {
                return false;
            }

            scheduled = true;
            return true;
        }

        @Override
        public void run() {
            final boolean keyboardOn = isKeyboardOn();
            Logger2.log("FEPresentController: onGlobalLayout check run: "
                    + keyboardOn);

            // Fires only for an open-to-closed change: the keyboard was seen on at an earlier
            // layout and is still off when the delayed run checks; resetting keyboardWasOn makes
            // one closing fire once.
            if (keyboardWasOn && !keyboardOn) {
                keyboardWasOn = false;
                onSoftInputGone();
            }

            scheduled = false;
        }
    }

    static final class PresentRecord {
        final IBinder windowToken;

        final EditorDialog dialog;

        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public PresentRecord(final ExpandEditText expandedEditText,
                             final EditorDialog dialog) {
            windowToken = expandedEditText.getWindowToken();
            this.dialog = dialog;

            layoutListener = new GlobalLayoutListener(this, dialog);
            // If registration throws, the listener is set to null, so this dialog gets no keyboard
            // checks and detach does nothing.
            try {
                dialog.getWindow().getDecorView().getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
            } catch (IllegalStateException e) {
                layoutListener = null;
            } catch (Exception e) {
                layoutListener = null;
            }
        }

        public final void detach() {
            if (dialog == null || layoutListener == null) {
                return;
            }

            final Window window = dialog.getWindow();
            try {
                final ViewTreeObserver vto = window.getDecorView()
                        .getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(layoutListener);
                } else {
                    vto.removeGlobalOnLayoutListener(layoutListener);
                }
            } catch (Exception e) {
            }
        }

        public final boolean isFor(final EditorDialog dialog) {
            return this.dialog == dialog;
        }

    }
}
