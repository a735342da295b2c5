/*
 * Dialog that lets the user type a custom hook time in minutes, validates it on each edit and
 * returns it in milliseconds through HookTimeListener. Config times are stored in milliseconds and
 * divided by 60000 for display and checks, and the typed value is multiplied back on confirm. The
 * text watcher shows warningText for rejected values, and the confirm handler refuses to go on
 * while that warning is visible, so that view's visibility is the state shared by validation and
 * submission. The value is delivered only if a listener has been set, but the dialog closes either
 * way once the input parses.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.StringUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.cloud.game.mvp.model.config.GameConfig;

import com.valtetor.cloud.game.R;

public class CustomHookTimeDialog extends Dialog implements View.OnClickListener {

    public EditText timeInput;
    public TextView warningText;

    public HookTimeListener hookTimeListener;

    public CustomHookTimeDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_hook);

        TextView tvLeft = findViewById(R.id.tv_btn_state_one);
        TextView tvRight = findViewById(R.id.tv_btn_state_two);
        timeInput = findViewById(R.id.et_time_input);
        warningText = findViewById(R.id.warning_tip);
        TextView tvMsg = findViewById(R.id.tv_msg_state);
        // Integer division truncates, so a hook time of 90000 ms is shown as 1 minute.
        long hookTime = GameConfig.getInstance().getHookTime() / (60 * 1000);
        long preHookMaxTime = GameConfig.getInstance().getPreHookMaxTime() / (60 * 1000);
        tvMsg.setText(StringUtils.getString(R.string.exit_without_hook_tip, hookTime, preHookMaxTime));

        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框内容改变时调用
                try {
                    // Empty or non-numeric text throws NumberFormatException, which is caught
                    // below and leaves the warning as it was.
                    long customHookTime = Long.parseLong(s.toString());
                    long preMinTime = GameConfig.getInstance().getPreHookMinTime() / (60 * 1000);
                    long preMaxTime = GameConfig.getInstance().getPreHookMaxTime() / (60 * 1000);
                    // The range check comes first. With a minimum of 5 and a maximum of 30
                    // minutes, 40 shows the range warning. A value inside the range but above the
                    // hook time shows exceed_hook_time_tip instead.
                    if ((customHookTime > preMaxTime) || (customHookTime < preMinTime)) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(StringUtils.getString(R.string.pre_hook_time_tip, preMinTime, preMaxTime));
                    } else if (customHookTime > GameConfig.getInstance().getHookTime() / (60 * 1000)) {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(R.string.exceed_hook_time_tip);
                    } else {
                        warningText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setHookTimeListener(HookTimeListener listener) {
        this.hookTimeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_btn_state_one) {
            dismiss();
        } else if (v.getId() == R.id.tv_btn_state_two) {
            // A visible warning marks the value as invalid, so a value the watcher rejected cannot
            // be submitted.
            if (warningText.getVisibility() == View.VISIBLE) {
                return;
            }
            // If this text does not parse, the exception is caught and the dialog stays open with
            // nothing delivered.
            String timeText = timeInput.getText().toString();
            try {
                long preTime = Long.parseLong(timeText);
                if (hookTimeListener != null) {
                    // Minutes to milliseconds: 15 becomes 900000.
                    long hookTime = preTime * 60 * 1000;
                    hookTimeListener.onHookTimeSet(hookTime);
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that receives the chosen time in milliseconds.
     */
    public interface HookTimeListener {

        void onHookTimeSet(long freeTimeLong);
    }
}
