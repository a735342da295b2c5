/*
 * Builds its view in code from the callback handed to getInstance: a message line above two
 * equal-width buttons whose labels and actions come from that callback. Each button dismisses the
 * fragment and then calls the callback's matching click method. The callback lives only in a
 * field, not in the arguments, so a fragment the system recreates has none and dismisses itself as
 * soon as its view is built.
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
 * A message with a left and a right button; what they say and do comes from the callback.
 */
public class TwoButtonMessageFragment extends SdkFragment {
    private ITwoBtnFragCallback callback;

    public abstract static class ITwoBtnFragCallback {
        public abstract String getMsg();

        public String getLeft() {
            return "取消";
        }

        public String getRight() {
            return "确定";
        }

        /**
         * Does nothing by default, so the left button then only closes the message.
         */
        public void leftClick() {
        }

        /** The result code the message stands for, if any. */
        public String getCode() {
            return null;
        }

        public abstract void rightClick();
    }

    public static TwoButtonMessageFragment getInstance(ITwoBtnFragCallback callback) {
        TwoButtonMessageFragment fragment = new TwoButtonMessageFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // With no callback there is nothing to show, so an empty layout is returned while the
        // dismissal goes through.
        if (callback == null) {
            dismissAllowingStateLoss();
            return root;
        }
        TextView msg = new TextView(inflater.getContext());
        msg.setText(callback.getMsg());
        root.addView(msg);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        Button left = new Button(inflater.getContext());
        left.setText(callback.getLeft());
        left.setOnClickListener(v -> {
            // In both buttons the message is dismissed before the callback runs.
            dismissAllowingStateLoss();
            callback.leftClick();
        });
        Button right = new Button(inflater.getContext());
        right.setText(callback.getRight());
        right.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            callback.rightClick();
        });
        // Zero width with weight 1 on each button splits the row evenly between the two.
        buttons.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    public ITwoBtnFragCallback getCallback() {
        return callback;
    }
}
