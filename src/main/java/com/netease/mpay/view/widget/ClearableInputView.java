/*
 * Wraps an EditText and a clear button so that the button shows only while the field has text and
 * ExpandEditText.checkViewFocusedTag accepts the field. Text changes and focus changes both re-run
 * that check, and tapping the button empties the field. Reads go through transformText, which
 * subclasses override to change what getText returns, while setText, clear and setHint write
 * straight to the field.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

/**
 * 带清除按钮的输入框，点清除按钮后，输入被清空。
 */
public class ClearableInputView {
    protected EditText editText;
    protected View clearButton;

    public ClearableInputView(EditText editText, View clearButton, View.OnClickListener editorActionClickListener) {
        this.editText = editText;
        this.clearButton = clearButton;

        // A null listener leaves the editor action handler unset.
        if (null != editorActionClickListener) {
            this.editText.setOnEditorActionListener(new UiUtils.EditorActionClickListener(editorActionClickListener));
        }
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearVisibility();
            }
        });
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                updateClearVisibility();
                // The cursor is drawn only while the field holds focus.
                ClearableInputView.this.editText.setCursorVisible(b);
            }
        });
        // Hidden first; the updateClearVisibility call at the end of the constructor then sets the
        // real state from the current text and focus tag.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the button again.
                ClearableInputView.this.editText.setText("");
            }
        });
        updateClearVisibility();
    }

    private void updateClearVisibility() {
        if (editText.getText().toString().equals("") || !ExpandEditText.checkViewFocusedTag(editText)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    protected String transformText(String originalText) {
        return originalText;
    }

    public final String getText() {
        return transformText(editText.getText().toString());
    }

    public final void setText(String text) {
        editText.setText(text);
        // Places the cursor after the last character, so "abc" leaves it at index 3; empty or null
        // text skips this.
        if(!TextUtils.isEmpty(text)){
            editText.setSelection(text.length());
        }
    }

    public final void clear() {
        editText.setText("");
    }

    public final void setHint(String text) {
        editText.setHint(text);
    }

    // 模拟点击输入框
    public final void requestFocusAndClick() {
        // Focus comes first so the click handlers run on a focused field, as in a real tap.
        editText.requestFocus();
        editText.performClick();
    }
}
