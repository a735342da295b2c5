/*
 * Keeps an input field and its clear button in step. The button is shown only while the field has
 * text and ExpandEditText.checkViewFocusedTag reports true for the field, and it is re-evaluated
 * after every text change, on focus changes and once at construction. Clicking the button empties
 * the field, which through the text watcher hides the button again. getText passes the content
 * through formatText, which subclasses can override.
 */
package com.netease.mobile.link.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mobile.link.util.DeviceUtil;
import com.netease.mobile.link.widget.editor.ExpandEditText;

/**
 * 输入框与清除按钮的联动
 */
public class ClearableInputHelper {
    protected EditText editText;
    protected View clearButton;

    public ClearableInputHelper (EditText pEditText,  View pDeleteButton, View.OnClickListener pListener) {
        this.editText = pEditText;
        this.clearButton = pDeleteButton;

        // The editor action listener is installed only when a click listener is given.
        if (null != pListener) {
            pEditText.setOnEditorActionListener(new DeviceUtil.EditorActionListener(pListener));
        }

        pEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateClearButton();
            }
        });

        pEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
                // The cursor is shown only while the field has focus.
                editText.setCursorVisible(hasFocus);
            }
        });

        // Starts hidden, and updateClearButton at the end of the constructor sets the real state.
        pDeleteButton.setVisibility(View.GONE);
        // SafeClickListener plays the click sound before clearing; setting an empty text fires
        // afterTextChanged, which hides the button.
        pDeleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onCustomClick() {
                editText.setText("");
            }
        });

        updateClearButton();
    }

    private void updateClearButton() {
        clearButton.setVisibility(!editText.getText().toString().equals("") &&
                ExpandEditText.checkViewFocusedTag(editText) ? View.VISIBLE : View.GONE);
    }

    /**
     * Identity here, so getText returns the raw field text unless a subclass overrides this hook.
     */
    protected String formatText(String pOrigin) {
        return pOrigin;
    }

    public final void setText(String pText) {
        editText.setText(pText);
        if (!TextUtils.isEmpty(pText)) {
            // Puts the caret after the new text, for example after "abc" the selection is 3; null
            // or empty text is skipped.
            editText.setSelection(pText.length());
        }
    }

    public final void setHint(String pHint) {
        editText.setHint(pHint);
    }

    public final String getText() {
        return formatText(editText.getText().toString());
    }
}
