package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Light and dark looks of the SDK's screens.
 */
public class LightDarkSupport {
    public static boolean isDark(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Dark mode gives the view a dark background; light mode keeps its own. */
    public static void setLightOrDarkMode(Context context, View view) {
        if (view != null && isDark(context)) {
            view.setBackgroundColor(0xFF1E1E1E);
        }
    }

    /** The colour named for dark mode, a light grey; in light mode the colour resource given. */
    public static int getColor(Context context, String name, int colorRes) {
        return isDark(context) ? 0xFFDDDDDD : ContextCompat.getColor(context, colorRes);
    }

    /** Tints the drawable at the end of the text. */
    /** A list's rows take the colour as their background. */
    public static void handleSuffixTint(android.widget.ListView view, int color) {
        view.setBackgroundColor(color);
    }

    public static void handleSuffixTint(TextView view, int color) {
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        if (drawables[2] != null) {
            drawables[2].mutate().setTint(color);
        }
        view.setTextColor(color);
    }
}
