/*
 * A dialog that shows one text message in the shared base dialog frame. setMessage only stores the
 * text. The text is written into the message view when show() runs onBindContentView, so set it
 * before calling show().
 */
package com.telderex.micro.dialog.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderex.micro.R;

/**
 * <b>功能描述：</b>带文字内容的dialog
 */
public class VrAlertDialog extends VrBaseDialog {

    private TextView mMessageView;

    private CharSequence mMessageText;

    public VrAlertDialog(Context context) {
        super(context);
    }

    public VrAlertDialog(Context context, int windowType) {
        super(context, windowType);
    }

    @Override
    protected View onCreateContentView(ViewGroup root) {
        // With attachToRoot true, inflate returns root (the container), not the inflated layout,
        // so onBindContentView receives the container and finds R.id.message inside it.
        return LayoutInflater.from(getContext()).inflate(R.layout.yike_dialog_alert_content, root, true);
    }

    @Override
    protected void onBindContentView(View contentView) {
        mMessageView = contentView.findViewById(R.id.message);
        // Runs on each show(), so a message changed between two shows appears on the next show.
        mMessageView.setText(mMessageText);
    }

    public void setMessage(CharSequence message) {
        mMessageText = message;
    }

}
