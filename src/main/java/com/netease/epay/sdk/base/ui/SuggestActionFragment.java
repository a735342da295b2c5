/*
 * Shows a server message with one button per suggested action. newInstance puts the title,
 * actions, code and message into the arguments Bundle. onCreateView builds one button for each
 * action, and a click dismisses the fragment and goes through act. act reports a failure through
 * ExitUtil for quit, or for close when quitAfterClose is set, does nothing more for a plain close,
 * and opens the action's content in WebViewActivity for any other way.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.ArrayList;

/**
 * A failure the server suggests ways out of: its message and one button per suggested action
 * (close, leave the SDK, customer service or another page).
 */
public class SuggestActionFragment extends SdkFragment {

    public static SuggestActionFragment newInstance(String title, ArrayList<SuggestAction> actions, String code, String msg,
                                                    boolean cancelable) {
        SuggestActionFragment fragment = new SuggestActionFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("actions", actions);
        args.putString("code", code);
        args.putString("msg", msg);
        fragment.setArguments(args);
        // Cancelable is set on the instance rather than stored in the arguments.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        TextView msg = new TextView(inflater.getContext());
        msg.setText(args.getString("msg"));
        root.addView(msg);
        ArrayList<SuggestAction> actions = args.getParcelableArrayList("actions");
        // A null action list yields only the message, with no buttons.
        if (actions != null) {
            for (final SuggestAction action : actions) {
                Button button = new Button(inflater.getContext());
                button.setText(action.title);
                // Each click reads the code and message again from the arguments, so every button
                // reports the same pair.
                button.setOnClickListener(v -> act(action, args.getString("code"), args.getString("msg")));
                root.addView(button);
            }
        }
        return root;
    }

    private void act(SuggestAction action, String code, String msg) {
        dismissAllowingStateLoss();
        // Example: way CLOSE with quitAfterClose true reports the code and message through
        // ExitUtil.failCallback, while CLOSE with it false only dismisses.
        if (SuggestAction.QUIT.equals(action.way)
                || (SuggestAction.CLOSE.equals(action.way) && action.quitAfterClose)) {
            ExitUtil.failCallback(code, msg);
        } else if (!SuggestAction.CLOSE.equals(action.way)) {
            WebViewActivity.launch(getContext(), action.content);
        }
    }
}
