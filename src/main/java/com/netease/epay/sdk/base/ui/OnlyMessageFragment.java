/*
 * Shows a message above one button. The factories store the code, message and button text in the
 * arguments Bundle and keep the callback on the instance. onCreateView builds the views in code,
 * and the button dismisses the fragment and then passes the code and message to the callback.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button that closes it.
 */
public class OnlyMessageFragment extends SdkFragment {
    private static final String KEY_MSG = "msg";
    private static final String KEY_CODE = "code";
    private static final String KEY_BUTTON = "button";
    /**
     * Kept in a field, outside the arguments Bundle, so only this instance holds it; when it is
     * null the button only dismisses.
     */
    private IOnlyMessageCallback callback;

    /** Told the code and message when the button closes the message. */
    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }

    public static OnlyMessageFragment getInstance(String msg) {
        // Code, button text and callback are null here, so the button reads 知道了 and nobody is told
        // of the tap.
        return newInstance(null, msg, null, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        return newInstance(code, msg, null, callback);
    }

    public static OnlyMessageFragment newInstance(String code, String msg, String button, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CODE, code);
        args.putString(KEY_MSG, msg);
        args.putString(KEY_BUTTON, button);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    public String getMessage() {
        // Null when no arguments were set; getString also gives null for a missing key.
        return getArguments() == null ? null : getArguments().getString(KEY_MSG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView msg = new TextView(inflater.getContext());
        msg.setText(getMessage());
        root.addView(msg);
        Button ok = new Button(inflater.getContext());
        String button = getArguments() == null ? null : getArguments().getString(KEY_BUTTON);
        // A null button text, as both getInstance overloads pass, falls back to 知道了.
        ok.setText(button == null ? "知道了" : button);
        ok.setOnClickListener(v -> {
            // Dismissal is requested first and tolerates a saved state; the callback then gets the
            // code from the arguments and the message again through getMessage.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.callback(getArguments().getString(KEY_CODE), getMessage());
            }
        });
        root.addView(ok);
        return root;
    }
}
