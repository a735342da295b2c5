/*
 * Shows a title, a message and one button, all built in code. Builder collects the texts, the
 * linkify flag and the callback, and build() copies them into plain fields of a new fragment, not
 * into its arguments. onCreateView reads those fields, and a button tap dismisses the fragment and
 * then calls doneClick when a callback was set.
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
 * A titled message with one button that closes it.
 */
public class TitleMessageFragment extends SdkFragment {
    /**
     * These fields are set only by Builder.build(); a fragment made any other way shows empty
     * texts and the default button word.
     */
    private String title;
    private String msg;
    private String btnContent;
    private boolean linkfyAll;
    private ITitleMsgCallback callback;

    /** Told when the message's button is pressed. */
    public interface ITitleMsgCallback {
        void doneClick();
    }

    /**
     * Every setter returns the builder for chaining; values left unset stay null or false.
     */
    public static class Builder {
        private String title;
        private String msg;
        private String btnContent;
        private boolean linkfyAll;
        private ITitleMsgCallback callback;

        /** Links in the message (web, phone, mail) are made tappable. */
        public Builder setLinkfyAll(boolean linkfyAll) {
            this.linkfyAll = linkfyAll;
            return this;
        }

        public Builder setCallback(ITitleMsgCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /** The button's word; "知道了" when none is set. */
        public Builder setBtnContent(String btnContent) {
            this.btnContent = btnContent;
            return this;
        }

        /**
         * Each build() makes a new fragment from the values set so far, so one builder can make
         * several alike.
         */
        public TitleMessageFragment build() {
            TitleMessageFragment fragment = new TitleMessageFragment();
            fragment.title = title;
            fragment.msg = msg;
            fragment.linkfyAll = linkfyAll;
            fragment.callback = callback;
            fragment.btnContent = btnContent;
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        root.addView(titleView);
        TextView msgView = new TextView(inflater.getContext());
        msgView.setText(msg);
        if (linkfyAll) {
            // Linkify.ALL marks web, email, phone and map addresses in the text set just above, so
            // it must run after setText.
            android.text.util.Linkify.addLinks(msgView, android.text.util.Linkify.ALL);
        }
        root.addView(msgView);
        Button ok = new Button(inflater.getContext());
        // A null btnContent falls back to 知道了; an empty string is kept and gives a blank button.
        ok.setText(btnContent != null ? btnContent : "知道了");
        ok.setOnClickListener(v -> {
            // Dismissal comes before doneClick, so the message is already closing when the
            // callback runs.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.doneClick();
            }
        });
        root.addView(ok);
        return root;
    }
}
