package com.netease.ntunisdk.unifix.view;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Dialog texts of the updater may carry simple HTML (line breaks, colours, links).
 */
public class TextFormatter {
    public static CharSequence format(String text) {
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void applyTo(CharSequence text, TextView view) {
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
