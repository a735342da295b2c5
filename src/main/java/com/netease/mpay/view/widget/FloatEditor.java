/*
 * Provides a bottom-anchored dialog whose own input field (editor) stands in for an EditText on
 * the page (targetText). show() copies the target's hint, password visibility and text into the
 * editor. Every later edit in the editor is copied back to the target, truncated to maxLength.
 * Confirming through the button or the IME action runs the optional IME listener on the target,
 * hides the keyboard and asks FloatEditorPresenter to dismiss. The back key and touches above the
 * window close it the same way. A LayoutStrategy chosen by SDK level sizes the window and decides
 * which touches count as outside it.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.widget.BaseAlertDialog;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class FloatEditor extends BaseAlertDialog implements FloatEditorText.KeyPreImeListener {
    /**
     * Used below API 14: the window fills the screen, so touches outside the input panel arrive as
     * ordinary events measured in window coordinates.
     */
    private class FullScreenLayout extends LayoutStrategy {
        @Override
        void applyLayout(Window window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        @Override
        boolean handleTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // a touch above the input window closes the editor
                View inputWindow = findViewById(R.id.netease_mpay__input_window);
                if (inputWindow != null) {
                    int inputWindowTop = inputWindow.getTop();
                    int touchY = (int) event.getY();
                    // A release above the top edge of the input panel closes the editor; touches
                    // on or below it are left alone.
                    if (touchY < inputWindowTop) {
                        dismissKeyboard();
                    }
                }
            }
            // Returns false so the touch is never reported as consumed.
            return false;
        }
    }

    /**
     * Used from API 14: the window is only as tall as its content, so taps elsewhere arrive as
     * ACTION_OUTSIDE, enabled by FLAG_WATCH_OUTSIDE_TOUCH in the constructor.
     */
    private class WrapContentLayout extends LayoutStrategy {
        @Override
        void applyLayout(Window window) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Override
        boolean handleTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                int touchY = (int) event.getY();
                Logger2.log("FEPresentController: touchY: " + touchY);
                // A negative y means the touch lies above the window's top edge; for example y =
                // -40 closes the editor.
                if (touchY < 0) {
                    dismissKeyboard();
                }
            }
            return false;
        }
    }

    /**
     * Pairs a window size with the matching rule for outside touches, so the two always agree.
     */
    private abstract class LayoutStrategy {
        abstract void applyLayout(Window window);

        abstract boolean handleTouch(MotionEvent event);
    }

    protected FloatEditorText editor;

    protected Context context;
    protected boolean passwordMode;
    protected View eyeOpenIcon;
    protected View eyeCloseIcon;
    protected TextView confirmButton;
    protected View clearButton;
    protected Listeners callbacks;

    protected EditText targetText;
    /**
     * Zero or negative means no length limit, both for the editor's filter and for setTextLimited.
     */
    protected int maxLength;
    protected LayoutStrategy presenter;

    FloatEditor(final Context context, EditText text, int maxLength) {
        super(context, PluginHelper.getResourceId(R.style.NeteaseMpay_FloatEditor));

        // Prefers the application context, falling back to the given one if that is null. This
        // context is used for the input method service and the presenter's onDismissed call.
        this.context = context.getApplicationContext();
        if (null == this.context) {
            this.context = context;
        }

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // The content view must be set before any findViewById call and before the strategy sizes
        // the window.
        setContentView(R.layout.netease_mpay__float_editor);
        presenter = createLayoutStrategy();
        presenter.applyLayout(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // No dimming and not touch-modal, so touches outside the dialog reach the windows behind
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // receive ACTION_OUTSIDE for touches outside the dialog
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // By default the spacer shows and the suggestion row is hidden; EmailAutoCompleteEditor
        // may reverse this.
        View space = findViewById(R.id.netease_mpay__space);
        View autoComplete = findViewById(R.id.netease_mpay__input_auto_complete);
        space.setVisibility(View.VISIBLE);
        autoComplete.setVisibility(View.GONE);

        // Only landscape resources get notch padding, applied to the left side of the input panel.
        if (SdkSupportUtils.isLandscapeResource(context)) {
            NotchInsetProvider.getInstance(context).applyNotchPadding(context, getWindow(),
                    new NotchInsetProvider.PaddingTarget[] {
                            new NotchInsetProvider.PaddingTarget(findViewById(R.id.netease_mpay__input_window), true, Gravity.LEFT) });
        }

        targetText = text;
        this.maxLength = maxLength;

        editor = findViewById(R.id.netease_mpay__input_editor);
        editor.setKeyPreImeListener(this);

        int editorType =text.getInputType();

        // Class and variation are compared together as a whole, so any password style turns on
        // the eye toggle.
        int variation = editorType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        // Flags outside the class and variation bits are masked off first. Text password is 0x81
        // and number password is 0x12, while a number field carrying the text password variation
        // gives 0x82 and matches none of these.
        passwordMode = (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
                || (variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD))
                || (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
                || (variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD));
        // The editor takes the target's full input type, flags included, so keyboard and masking
        // behave the same.
        editor.setInputType(editorType);

        View eye = findViewById(R.id.netease_mpay__input_eye);
        if (passwordMode) {
            eyeOpenIcon = findViewById(R.id.netease_mpay__icon_eye_open);
            eyeCloseIcon = findViewById(R.id.netease_mpay__icon_eye_close);
            eye.setVisibility(View.VISIBLE);

            eye.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The current visibility of the close icon is passed both to
                    // UiUtils.togglePasswordVisibility and to the optional eye listener.
                    boolean visible = eyeCloseIcon.getVisibility() == View.VISIBLE;
                    UiUtils.togglePasswordVisibility(editor, visible, eyeOpenIcon, eyeCloseIcon);

                    if (null != getCallbacks().eyeListener) {
                        getCallbacks().eyeListener.onStateChanged(visible);
                    }
                }
            });
        } else {
            eyeOpenIcon = null;
            eyeCloseIcon = null;
            eye.setVisibility(View.GONE);
        }

        // The filter only guards typing in the editor; text pushed into the target is capped
        // separately in setTextLimited.
        if (maxLength > 0) {
            editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }

        // The clear button depends on both focus and text, so it is refreshed on focus changes as
        // well as after each edit.
        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
            }
        });

        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole current text to the target on every change, not just the
                // changed span, and moves the target's cursor to the end.
                if (null != targetText) {
                    setTextLimited(targetText, s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });

        // The keyboard's action key follows the same confirm path as the button.
        editor.setOnEditorActionListener(new UiUtils.EditorActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        }));

        confirmButton = findViewById(R.id.netease_mpay__input_button);
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onConfirm();
            }
        }.enableCustomListener());

        clearButton = findViewById(R.id.netease_mpay__input_delete);
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (null != editor) {
                    // Setting empty text goes through the text watcher, so the target is cleared
                    // as well.
                    editor.setText("");

                }
            }
        }.enableCustomListener());
    }

    /**
     * The button shows only when the editor holds text and has focus; otherwise it is GONE.
     */
    private void updateClearButton() {
        if (null != editor && null != clearButton) {
            clearButton.setVisibility(!editor.getText().toString().equals("") && editor.isFocused() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the holder on first use, so the listener setters and the confirm path work in any
     * order, before or after show().
     */
    private Listeners getCallbacks() {
        if (null != callbacks) {
            return callbacks;
        }
        callbacks = new Listeners();
        return callbacks;
    }

    private LayoutStrategy createLayoutStrategy() {
        // ICE_CREAM_SANDWICH is API 14; from there on the wrap-content window with ACTION_OUTSIDE
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new WrapContentLayout();
        } else {
            return new FullScreenLayout();
        }
    }

    /**
     * Any failure while hiding the keyboard, including no focused view, is only logged; the
     * dismissal below still runs.
     */
    private void dismissKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.log(e);
        }

        FloatEditorPresenter.getInstance().dismiss(FloatEditor.this);
    }

    @Override
    public void onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts only to the key-up of BACK, so a single press closes the editor once and the
        // key-down is ignored.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                dismissKeyboard();
                FloatEditorPresenter.getInstance().dismiss(FloatEditor.this);
            }
        }
    }

    /**
     * Cuts the text to maxLength, sets it and puts the cursor at the end. For example, with
     * maxLength 5, "abcdefg" becomes "abcde" with the cursor at 5. Exceptions are caught and
     * logged.
     */
    protected void setTextLimited(EditText target, CharSequence s) {
        try {
            if (maxLength > 0 && null != s) {
                int len = s.length();
                if (len > maxLength) {
                    s = s.subSequence(0, maxLength);
                }
            }

            target.setText(s);
            if (!TextUtils.isEmpty(s)) {
                target.setSelection(s.length());
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    public void setPasswordVisibilityListener(PassPlainListener listener) {
        getCallbacks().eyeListener = listener;
    }

    public void setImeActionListener(UiUtils.EditorActionClickListener listener) {
        getCallbacks().imeListener = listener;
    }

    public void setPasswordVisible(boolean visible) {
        // The eye icons are set only in password mode, so for other input types this does nothing.
        if (null != eyeOpenIcon && null != eyeCloseIcon) {
            UiUtils.togglePasswordVisibility(editor, visible, eyeOpenIcon, eyeCloseIcon);
        }
    }

    @Override
    public boolean shouldSkipWindowEffects() {
        return true;
    }

    /**
     * The IME listener is given the target field, not the floating editor, before the dialog goes
     * away.
     */
    protected void onConfirm() {
        if (null != getCallbacks().imeListener) {
            getCallbacks().imeListener.performClick(targetText);
        }

        dismissKeyboard();

        FloatEditorPresenter.getInstance().dismiss(FloatEditor.this);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // After the dialog closes, the target is marked as no longer focused, undoing the mark
        // made in show().
        ExpandEditText.updateFocused(targetText, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is delegated entirely to the layout strategy chosen in the constructor.
        if (null != presenter) {
            return presenter.handleTouch(event);
        }

        return false;
    }

    @Override
    public void show() {
        // Without a target or editor, show() returns without displaying anything.
        if (null == targetText || null == editor) {
            return;
        }

        super.show();

        // Marks the target focused for as long as the floating editor is open.
        ExpandEditText.updateFocused(targetText, true);

        CharSequence hint = targetText.getHint();
        if (!TextUtils.isEmpty(hint)) {
            editor.setHint(hint);
        }

        setPasswordVisible(UiUtils.isPasswordVisible(targetText));

        if (null != targetText.getText()) {
            // Setting the editor's text fires its watcher, which writes the same text, possibly
            // truncated, back into the target.
            setTextLimited(editor, targetText.getText().toString());
        }

        // On dismissal the target loses focus and the presenter is told the editor has closed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != targetText) {
                    targetText.clearFocus();
                }
                FloatEditorPresenter.getInstance().onDismissed(context, FloatEditor.this);
            }
        });

        // Focusing the editor also triggers the focus listener, which shows the clear button if
        // there is text.
        editor.requestFocus();
    }

    /**
     * Holds the optional IME and password-visibility callbacks; either may stay null.
     */
    private static class Listeners {
        UiUtils.EditorActionClickListener imeListener;
        PassPlainListener eyeListener;
    }
}
