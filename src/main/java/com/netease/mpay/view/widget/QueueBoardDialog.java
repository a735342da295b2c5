/*
 * Shows a modal dialog with the queue's wait count and wait time, and a single button labeled
 * cancel. The button dismisses the dialog and then calls the OnQueueCancelListener. Callers
 * construct it, call show, refresh the numbers through updateWaitInfo, and close it with dismiss.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.BaseAlertDialog;
import com.netease.mpay.widget.SafeClickListener;

public class QueueBoardDialog {

    private BaseAlertDialog dialog;
    private TextView waitNumberView, waitTimeView;

    public interface OnQueueCancelListener {
        void onCancel();
    }

    public QueueBoardDialog(final Activity ac, long waitNumber, long waitTime, final OnQueueCancelListener listener) {
        this.dialog = new BaseAlertDialog(ac, PluginHelper.getResourceId(R.style.NeteaseMpay_AlertDialog));
        this.dialog.setContentView(R.layout.netease_mpay__queue_board_alert_dialog);

        // The back key and outside touches cannot close the dialog; only the button or dismiss()
        // can.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);

        // 取消按钮隐藏
        this.dialog.findViewById(R.id.netease_mpay__alert_negative).setVisibility(View.GONE);
        this.dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);

        // 确定按钮显示为取消按钮
        Button cancelBtn = this.dialog.findViewById(R.id.netease_mpay__alert_positive);
        // The positive button is reused as the only button, so its click handler carries the
        // cancel action.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(R.string.netease_mpay__cancel);
        cancelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener only
                // dismisses.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // 填充等待人数及等待时间
        LinearLayout waitNumberLayout = this.dialog.findViewById(R.id.netease_mpay__queue_board_wait_number_item);
        ((TextView) waitNumberLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_title))
                .setText(R.string.netease_mpay__queue_wait_number);
        ((TextView) waitNumberLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_unit))
                .setText(R.string.netease_mpay__people);
        this.waitNumberView = waitNumberLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        // Values are shown as plain numbers, next to the people and second unit strings.
        this.waitNumberView.setText(String.valueOf(waitNumber));

        LinearLayout waitTimeLayout = this.dialog.findViewById(R.id.netease_mpay__queue_board_wait_time_item);
        ((TextView) waitTimeLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_title))
                .setText(R.string.netease_mpay__queue_wait_time);
        ((TextView) waitTimeLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_unit))
                .setText(R.string.netease_mpay__second);
        this.waitTimeView = waitTimeLayout.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        this.waitTimeView.setText(String.valueOf(waitTime));
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();

            // Gravity is set after show() on the window the dialog returns, and skipped if that
            // window is null.
            Window window = this.dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Only changes the two numbers, and can be called before or after show().
     */
    public void updateWaitInfo(long waitNumber, long waitTime) {
        if (this.waitNumberView != null) {
            this.waitNumberView.setText(String.valueOf(waitNumber));
        }
        if (this.waitTimeView != null) {
            this.waitTimeView.setText(String.valueOf(waitTime));
        }
    }

    public void dismiss() {
        // The isShowing check makes calling dismiss on a hidden or already dismissed dialog a
        // no-op.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

}
