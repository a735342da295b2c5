package com.netease.mobile.link.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.onepass.OnePassSdk;

import java.security.MessageDigest;

/**
 * Window, keyboard and byte helpers shared by the link screens.
 */
public final class DeviceUtil {
    /** Feature switches of this run (bit 1: skins off); none are on by default. */
    static int flags;

    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private DeviceUtil() {
    }

    public static boolean isFlagSet(int flag) {
        return (flags & flag) != 0;
    }

    /** Full screen, no bars: the link screens sit over the game. */
    public static void setupWindow(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE);
        }
    }

    public static void applyWindowStyle(Context context, Window window) {
        setupWindow(window);
    }

    /** A dialog shown unfocusable first keeps the bars hidden while it appears. */
    public static void beforeShowWindow(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void afterShowWindow(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Whether the screens run in the game's wide (landscape) window. */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether carrier one-pass can run on this device. */
    public static boolean isAvailable() {
        return OnePassSdk.isSupported();
    }

    public static String substring(String s, int begin) {
        return s == null || begin > s.length() ? "" : s.substring(begin);
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hashBytes(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            Logger2.error(e);
            return new byte[0];
        }
    }

    /** A click handler that ignores a second tap within half a second. */
    public abstract static class ClickCallback implements View.OnClickListener {
        private long lastClick;

        @Override
        public void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            if (lastClick != 0 && now - lastClick < 500) {
                return;
            }
            lastClick = now;
            onClicked();
        }

        public void onClicked() {
            onCallback();
        }

        public void onCallback() {
        }
    }

    /** Runs the listener when the keyboard's action key (done, go, next) or enter is pressed. */
    public static final class EditorActionListener implements TextView.OnEditorActionListener {
        private final View.OnClickListener listener;

        public EditorActionListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (enter || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                listener.onClick(v);
                return true;
            }
            return false;
        }
    }
}
