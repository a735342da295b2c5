/*
 * A clearable password field with an eye icon that switches the text between hidden and plain. The
 * eye toggle and the landscape floating editor report their state to each other, so the icons and
 * the editor stay in sync. Text passes through WidgetUtils.convertToAscii with the supplied
 * config.
 */
package com.netease.mpay.view.widget;

import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.SafeClickListener;

import org.json.JSONObject;

public class PasswordInput extends ClearableInputView {

    JSONObject config;

    public PasswordInput(View viewRoot, View.OnClickListener debouncer, JSONObject config) {
        // The layout must contain netease_mpay__input and netease_mpay__delete under viewRoot.
        super((EditText) viewRoot.findViewById(R.id.netease_mpay__input), viewRoot.findViewById(R.id.netease_mpay__delete), debouncer);
        this.config = config;

        // The input must be an ExpandEditText, or this assignment throws ClassCastException at
        // runtime.
        final ExpandEditText input = viewRoot.findViewById(R.id.netease_mpay__input);
        final View eyeView = viewRoot.findViewById(R.id.netease_mpay__icon_eye);
        final View eyeCloseView = viewRoot.findViewById(R.id.netease_mpay__icon_eye_close);
        final View eyeOpenView = viewRoot.findViewById(R.id.netease_mpay__icon_eye_open);
        eyeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A visible closed-eye icon means the text is hidden, so this click switches it to
                // plain.
                boolean plain = eyeCloseView.getVisibility() == View.VISIBLE;
                UiUtils.togglePasswordVisibility(editText, plain, eyeOpenView, eyeCloseView);
                // Pushes the new state to the floating editor so its own toggle matches.
                input.setPassPlain(plain);
            }
        });
        // A toggle made inside the floating editor updates this field and its icons.
        input.setOnPassPlainStateChangeListener(new PassPlainListener() {
            @Override
            public void onStateChanged(boolean passPlain) {
                UiUtils.togglePasswordVisibility(editText, passPlain, eyeOpenView, eyeCloseView);
            }
        });
        // The field starts with the password hidden.
        UiUtils.togglePasswordVisibility(editText, false, eyeOpenView, eyeCloseView);
    }

    /**
     * Each text value is passed through convertToAscii using the config given at construction.
     */
    @Override
    protected String transformText(String text) {
        return WidgetUtils.convertToAscii(text, config);
    }
}
