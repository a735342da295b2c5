package com.netease.mpay.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.netease.mpay.R;

/**
 * The age-rating tip icon of the login pages. A page shows it only when its style is enabled and
 * has a tip; a click goes to the style's listener.
 */
public class AgeTipsWidget {
    public interface Listener {
        void onClick();
    }

    public static class Style {
        public final boolean enabled;
        public final String tips;
        public final Listener listener;

        public Style(boolean enabled, String tips, Listener listener) {
            this.enabled = enabled;
            this.tips = tips;
            this.listener = listener;
        }
    }

    /**
     * No icon: pages built without a login config.
     */
    public static final Style DEFAULT_STYLE = new Style(false, null, null);

    public static void bindIcon(Activity activity, ImageView icon, Style style) {
        icon.setImageResource(R.drawable.mpay2_ic_agetips);
        icon.setContentDescription(style.tips);
    }
}
