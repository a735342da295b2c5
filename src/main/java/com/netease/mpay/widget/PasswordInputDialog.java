/*
 * A password prompt dialog with a delete-text button, an inline error area and cancel and confirm
 * buttons. onCreate sets the layout, so showInputDialog calls show() first and only then looks up
 * views and attaches listeners; the error methods depend on that lookup having run. Confirming, by
 * the button or the keyboard action, filters the text through WidgetUtils.convertToAscii with the
 * server settings and hands the result to the InputListener while the dialog stays open.
 * Cancelling calls onCancel and dismisses.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;

import org.json.JSONObject;

public class PasswordInputDialog extends BaseAlertDialog {

    /**
     * Both stay null until showInputDialog runs; showError skips whichever is still null.
     */
    private ViewGroup inputLayout;
    private TextView errorView;

    public PasswordInputDialog(Activity activity) {
        super(activity, R.style.NeteaseMpay_AlertDialog);
    }

    /**
     * onInput gets the filtered text and leaves the dialog open, so the listener decides whether
     * to dismiss or call showError; onCancel comes from the close and cancel buttons, never from
     * the back key, since onCreate makes the dialog non-cancelable.
     */
    public interface InputListener {
        void onInput(String input);
        void onCancel();
    }

    private void updateDeleteVisibility(EditText edit, View deleteBtn) {
        // The delete button shows only while the field holds text and has focus, so it hides both
        // when the field is cleared and when focus leaves it.
        boolean display =  !edit.getText().toString().equals("") &&  edit.isFocused();
        deleteBtn.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void verifyInput(EditText edit,  JSONObject serverSettingsJson, final InputListener listener) {
        if (listener != null) {
            String input = edit.getText().toString();
            // When filtering changed the text, the field is rewritten so the user sees the same
            // value that onInput receives; with no listener, nothing is filtered or reported.
            String filterInput = WidgetUtils.convertToAscii(input, serverSettingsJson);
            if (!TextUtils.equals(input, filterInput)) {
                edit.setText(filterInput);
            }
            listener.onInput(filterInput);
        }
    }

    public void showErrorRes(int messageId) {
        // Ids of zero or below are ignored; a positive id that is not a string resource throws
        // from getString.
        Context context = messageId > 0? getContext() : null;
        if (context != null) {
            showError(context.getResources().getString(messageId));
        }
    }

    public void showError(String message) {
        if (inputLayout != null) {
            // The error background is set even when the message is empty, and in that case only
            // the input box changes.
            inputLayout.setBackgroundResource(R.drawable.netease_mpay__img_bg_input_error);
        }
        if (!TextUtils.isEmpty(message) && errorView != null) {
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showInputDialog(String inputText, JSONObject mServerSettingsJson, final InputListener listener) {
        // show() must come first: it runs onCreate, which sets the content view that these
        // findViewById calls depend on.
        super.show();
        inputLayout = findViewById(R.id.netease_mpay__alert_input_layout);
        errorView = findViewById(R.id.netease_mpay__alert_error);
        // INVISIBLE rather than GONE keeps the error row's space, so showing an error later does
        // not shift the layout.
        errorView.setVisibility(View.INVISIBLE);
        findViewById(R.id.netease_mpay__alert_close).setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        }).enableCustomListener());

        TextView title = findViewById(R.id.netease_mpay__alert_title);
        title.setText(inputText);

        EditText inputView = findViewById(R.id.netease_mpay__alert_input);
        final View deleteView = findViewById(R.id.netease_mpay__alert_delete);
        inputView.setHint(R.string.netease_mpay__input_password_to_verify_urs);
        final EditText input = inputView;
         input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                  }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteVisibility(input, deleteView);
            }
        });
        // Shared confirm action for the keyboard's editor action; the positive button below calls
        // verifyInput the same way.
        final UiUtils.ThrottledClickListener confirmClickListener =  new UiUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                verifyInput(input, mServerSettingsJson, listener);
            }
        };
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                updateDeleteVisibility(input, deleteView);
            }
        });
        inputView.setOnEditorActionListener(new UiUtils.EditorActionClickListener(confirmClickListener));
        deleteView.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Clearing and refocusing fires afterTextChanged, which hides this button again
                // because the field is now empty.
                input.setText("");
                input.requestFocus();
            }
        }).enableCustomListener());
        TextView negativeBtn = findViewById(R.id.netease_mpay__alert_negative);
        TextView positiveBtn = findViewById(R.id.netease_mpay__alert_positive);
        negativeBtn.setText(getContext().getString(R.string.netease_mpay__cancel));
        positiveBtn.setText(getContext().getString(R.string.netease_mpay__ok));
        negativeBtn.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        }).enableCustomListener());
        positiveBtn.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                verifyInput(input, mServerSettingsJson, listener);
            }
        }).enableCustomListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-cancelable, so the back key and touches outside cannot close it; only the close and
        // cancel buttons or the caller dismiss it.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_input);
    }
}
