/*
 * Normalizes typed email text: blank input becomes empty, and other input is converted to ASCII
 * per config, given a fixed default domain when it lacks "@", trimmed and stripped of spaces.
 */
package com.netease.mpay.view.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.widget.WidgetUtils;

import org.json.JSONObject;

public abstract class EmailFieldBase extends ClearableInputView {

    private JSONObject config;

    public abstract String getEmail();

    public EmailFieldBase(EditText editText, View clearView, View.OnClickListener clearAction, JSONObject config) {
        super(editText, clearView, clearAction);

        this.config = config;
    }

    @Override
    protected String transformText(String text) {
        String e = text.trim();
        if (TextUtils.isEmpty(e)) {
            return "";
        }

        // Conversion receives the untrimmed text; the final trim and space removal handle its
        // edges.
        e = WidgetUtils.convertToAscii(text, config);

        if (!e.contains("@")) {
            e += "@163.com";
        }

        return e.trim().replace(" ", "");
    }
}
