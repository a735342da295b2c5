/*
 * Six-digit code entry backed by a hidden EditText. Each text change goes through onCodeChanged,
 * which mirrors up to six characters into the digit views via fillDigits and fires onCodeComplete
 * once when the sixth arrives. The codeComplete flag stops that callback from repeating until the
 * code drops below six characters. The delete key is handled by hand so it trims the mirrored
 * code, and the editor action reports either completion or onCodeIncomplete. Subclasses supply
 * both callbacks.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

/**
 * 六位验证码输入框，逐位显示输入的数字。
 */
abstract public class VerificationCodeInput {
    private DigitView digitViews[] = new DigitView[6];
    private EditText editor;
    /**
     * The text currently mirrored in the digit views, never longer than six characters.
     */
    private String code;
    /**
     * Latch that is set when completion is reported and cleared whenever the code is shortened or
     * reset.
     */
    private boolean codeComplete;
    private String tipText;

    abstract public void onCodeComplete(String code);

    abstract public void onCodeIncomplete();

    public VerificationCodeInput(View panel) {
        digitViews[0] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_0));
        digitViews[1] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_1));
        digitViews[2] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_2));
        digitViews[3] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_3));
        digitViews[4] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_4));
        digitViews[5] = new DigitView(panel.findViewById(R.id.netease_mpay__verification_code_number_5));

        editor = panel.findViewById(R.id.netease_mpay__editor);
        editor.setCursorVisible(false);
        editor.clearFocus();
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onCodeChanged(editable.toString());
            }
        });
        editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete is always consumed, even on an empty code, so the editor's own deletion
                // never runs.
                if (KeyEvent.ACTION_DOWN == event.getAction() && KeyEvent.KEYCODE_DEL == keyCode) {
                    if (!TextUtils.isEmpty(code)) {
                        // Clearing the latch first lets completion fire again if the sixth digit
                        // is re-entered.
                        codeComplete = false;
                        // For code "1234" this mirrors "123"; the setText below fires the watcher,
                        // which sees the same text and returns early.
                        onCodeChanged(WidgetUtils.substringRange(code, 0, code.length() - 1));
                        editor.setText(code);
                        editor.setSelection(code.length());
                    }
                    return true;
                }
                return false;
            }
        });
        editor.setOnEditorActionListener(new UiUtils.EditorActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once completion has been reported, the action key does nothing until the code
                // changes.
                if (codeComplete) {
                    return;
                }

                String newCode = editor.getText().toString();
                // Exactly six characters in the raw editor text counts as complete; any other
                // length reports incomplete.
                if (!TextUtils.isEmpty(newCode) && 6 == newCode.length()) {
                    codeComplete = true;
                    onCodeComplete(newCode);
                    return;
                }
                onCodeIncomplete();
            }
        }));
        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Tracking fires only when focus is gained and a tip has been set.
                if (b && !TextUtils.isEmpty(tipText)) {
                    StatsTracker.getInstance().trackPageButtonClick(view.getContext(), tipText);
                }
            }
        });
        // Starts every digit slot on its placeholder and leaves the editor empty.
        reset();
    }

    public void reset() {
        codeComplete = false;
        code = fillDigits("");
        // Clearing fires the watcher, but onCodeChanged returns at once because the text already
        // equals the empty code.
        editor.setText("");
    }

    public void setTip(String tip) {
        this.tipText = tip;
    }

    private void onCodeChanged(String newCode) {
        // Skipping identical text stops the setText calls in this class from re-entering and
        // repeating callbacks.
        if (TextUtils.equals(newCode, code)) return;
        code = fillDigits(newCode);
        if (code.length() < 6) codeComplete = false;
        // Typing "123456" sets the latch, stops the editor's expansion and reports the code; a
        // seventh digit is cut back to "123456" with the latch still set, so nothing is reported
        // again.
        if (!codeComplete && 6 == code.length()) {
            codeComplete = true;
            if (null != editor && editor instanceof ExpandEditText) {
                ((ExpandEditText) editor).stopExpand();
            }
            onCodeComplete(code);
        }
    }

    private String fillDigits(String text) {
        // Caps the count at six: "12" fills two slots and shows placeholders in four, while
        // "1234567" fills all six.
        int n = (text.length() < 6) ? text.length() : 6;
        for (int i = 0; i < n; ++i) digitViews[i].showCharacter(text.charAt(i));
        for (int i = n; i < 6; ++i) digitViews[i].showPlaceholder();
        // Returns the first n characters, which become the new mirrored code.
        return TextUtils.isEmpty(text) ? "" : WidgetUtils.substringRange(text, 0, n);
    }

    /**
     * One slot pairs a digit TextView with a placeholder view; exactly one of the two is visible
     * after either method runs.
     */
    private class DigitView {
        TextView digitText;
        View placeholder;

        DigitView(View container) {
            digitText = container.findViewById(R.id.netease_mpay__verification_code_text);
            placeholder = container.findViewById(R.id.netease_mpay__verification_code_placeholder);
        }

        void showPlaceholder() {
            digitText.setText("");
            digitText.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }

        void showCharacter(Character character) {
            digitText.setText(String.valueOf(character));
            digitText.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }
    }
}
