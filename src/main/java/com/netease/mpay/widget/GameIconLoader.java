package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.mpay.Logger2;

/**
 * The game's own icon, shown on the pay and account pages.
 */
public class GameIconLoader {

    /**
     * The launcher icon of the game, or null when it can't be read.
     */
    public static Drawable loadGameIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }
}
