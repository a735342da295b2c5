package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The floating editor's input field: it tells its listener about keys before the input method
 * handles them, so back can close the editor together with the keyboard.
 */
public class FloatEditorText extends EditText {
    public interface KeyPreImeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    private KeyPreImeListener keyPreImeListener;

    public FloatEditorText(Context context) {
        super(context);
    }

    public FloatEditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyPreImeListener(KeyPreImeListener listener) {
        keyPreImeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null) {
            keyPreImeListener.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
