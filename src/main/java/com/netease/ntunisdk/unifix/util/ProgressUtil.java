package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * The patch screen's progress: the default bar and its text. setText, setInfo and setStatusText
 * are one job under the callers' three names.
 */
public class ProgressUtil {
    public interface ShowProgressListener {
        void startFix(boolean isDefault);
    }

    public final int maxProgress = 100;
    public final ProgressBar defaultProgressBar;
    public final TextView defaultTextView;
    public ShowProgressListener showProgressListener;
    /** A progress view of the game's UI kit and its dismiss method, when one shows instead. */
    public Object progressBar;
    public Method dismissMethod;
    private final Activity activity;

    public ProgressUtil(Activity activity, ProgressBar bar, TextView text) {
        this.activity = activity;
        this.defaultProgressBar = bar;
        this.defaultTextView = text;
    }

    public static void setDefaultProgress(ProgressBar bar, int progress) {
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    public static void setDefaultText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** The game's UI kit is not reached from here: false, and the default bar shows. */
    public boolean showUiKitProgress(String text) {
        return false;
    }

    public void setProgress(final int progress) {
        activity.runOnUiThread(() -> setDefaultProgress(defaultProgressBar, Math.min(progress, maxProgress)));
    }

    public void advanceProgress(int step) {
        activity.runOnUiThread(() -> {
            if (defaultProgressBar != null) {
                defaultProgressBar.setProgress(Math.min(maxProgress, defaultProgressBar.getProgress() + step));
            }
        });
    }

    public void setStatusText(final String text) {
        activity.runOnUiThread(() -> setDefaultText(defaultTextView, text));
    }

    public void setText(String text) {
        setStatusText(text);
    }

    public void setInfo(String text) {
        setStatusText(text);
    }
}
