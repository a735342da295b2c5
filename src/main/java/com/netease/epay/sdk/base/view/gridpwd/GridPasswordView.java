/*
 * Provides a numeric password field capped at LENGTH digits that reports to one listener. Each
 * real edit goes to riskInput, and every text change goes to onPwdChanged with the whole text. The
 * listener is read at each change, so it can be set after construction; until then, changes go
 * unreported. showKeyBoard and hideKeyboard drive the soft keyboard for this field.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The six-digit short password entry.
 */
public class GridPasswordView extends EditText {
    public static final int LENGTH = 6;
    /** The tag a page finds its password entry by. */
    public static final String TAG = "epaysdk_grid_password";
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter keeps the text at most LENGTH long, so complete in afterTextChanged means
        // exactly six digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setTag(TAG);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes that neither add nor remove characters are skipped. isDel is true when
                // more characters went than came: typing one digit gives before 0 and count 1, so
                // false; backspace gives before 1 and count 0, so true.
                if (listener != null && (before > 0 || count > 0)) {
                    listener.riskInput(before > count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onPwdChanged(s.length() == LENGTH, s.toString());
                }
            }
        });
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return getText().toString();
    }

    public void clearPassword() {
        // This goes through the watcher, so the listener hears onPwdChanged(false, "") and, if
        // there was text, a delete.
        setText("");
    }

    public void showKeyBoard() {
        // Focus comes first, so the keyboard opens for this field.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** After a rotation the keyboard is shown again for the entry. */
    public void screenOrientationChange() {
        showKeyBoard();
    }
}
