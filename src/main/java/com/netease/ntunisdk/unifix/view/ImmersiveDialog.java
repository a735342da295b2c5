/*
 * A Dialog that skips show and dismiss when it is already in the target state, and prints
 * exceptions from those calls instead of throwing them. Through ImmersiveUtils it applies the
 * immersive system-bar settings before the window first appears, and again each time the window
 * regains focus. Callers use show and dismiss as with any Dialog.
 */
package com.netease.ntunisdk.unifix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

@SuppressLint("ObsoleteSdkInt")
public final class ImmersiveDialog extends Dialog {
    public ImmersiveDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void dismiss() {
        // The isShowing guard makes repeated dismiss calls no-ops, and an IllegalArgumentException
        // or any other exception is printed rather than propagated.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can bring the system bars back, so the immersive flags are reapplied
        // only when focus is gained.
        if (hasFocus) {
            ImmersiveUtils.applyImmersive(getContext(), this.getWindow());
        }
    }

    @Override
    public final void show() {
        if (!isShowing()) {
            try {
                Window window = getWindow();
                if (window != null) {
                    // Keeping the window unfocusable while it is added stops the system bars
                    // from reappearing before the immersive flags apply. It is cleared afterwards
                    // so the buttons can take input.
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                // The flags go onto the decor view before super.show, so the window appears with
                // them already in effect.
                ImmersiveUtils.applyImmersive(getContext(), getWindow());
                super.show();
                window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
