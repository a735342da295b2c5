/*
 * Asks the user to confirm a change of account and completes the task with their answer. onExecute
 * moves to the UI thread and hands the integer code to the static showAccountChangedDialog. That
 * method reports the choice through a ConfirmCallback, whose answer becomes the task result. A
 * null code confirms at once and shows no dialog.
 */
package com.netease.mpay.server.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerters;

public class AccountChangedTask extends BaseTask<Integer, Boolean> {
    public AccountChangedTask(Activity activity, String accountName, String accountToken) {
        super(activity, accountName, accountToken);
    }

    @Override
    protected void onExecute(final Integer code) {
        // The dialog is built from the activity, so the work is posted to its UI thread. The task
        // result is set later by the callback, not when this method returns.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountChangedTask.showAccountChangedDialog(AccountChangedTask.this.activity, AccountChangedTask.this.accountName, code, new ConfirmCallback() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        AccountChangedTask.this.setResult(confirmed);
                    }
                });
            }
        });
    }

    public static void showAccountChangedDialog(Activity activity, String accountName, Integer code, final ConfirmCallback callback) {
        // No code means there is no warning to show, so the change counts as accepted without
        // asking.
        if (code == null) {
            callback.onConfirm(true);
            return;
        }
        Alerters alerter = new Alerters(activity);
        alerter.setEventKeys("account_changed_alert", "login", "cancel");
        // The message is server text for this account and code, resolved through PhoneUtils. OK
        // confirms with true and Cancel declines with false.
        alerter.createDialog(PhoneUtils.getServerMessage(activity, accountName, R.string.netease_mpay__login_account_changed_warning, code.intValue()), PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm(true);
            }
        }, PluginHelper.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onConfirm(false);
            }
        }, false);
    }

    /**
     * Implementations receive exactly one answer for each dialog shown, or an immediate true when
     * the code is null.
     */
    public interface ConfirmCallback {
        void onConfirm(boolean confirmed);
    }
}
