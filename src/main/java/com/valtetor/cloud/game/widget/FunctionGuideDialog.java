/*
 * Non-cancelable guide dialog that shows a title and message passed to its constructor and closes
 * only when its single button is tapped.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.R;

public class FunctionGuideDialog extends Dialog {

    public TextView confirmButton;
    public TextView titleView;
    public TextView contentView;
    public String title;
    public String content;

    public FunctionGuideDialog(Context context, String title, String content) {
        super(context, R.style.Dialog);
        this.title = title;
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_function_guide);
        // Both the back key and outside touches are disabled, so the button's dismiss is the only
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        confirmButton = findViewById(R.id.tv_btn_state_two);
        titleView = findViewById(R.id.tv_tip_state);
        contentView = findViewById(R.id.tv_msg_state);

        titleView.setText(title);
        contentView.setText(content);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
