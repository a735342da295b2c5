/*
 * Shows a non-cancelable dialog with a rendered message and a remaining-time label that a
 * java.util.Timer refreshes while the dialog is open. show builds an instance, displays the dialog
 * when build returns one, and plays a sound. The timer task runs on a background thread, subtracts
 * the real elapsed whole seconds from leftSeconds, and posts the label update to the UI thread.
 * The timer stops when the count reaches zero, when the task cancels itself, or when the confirm
 * button closes the dialog. Closing the dialog also reports to OnCloseListener whether the
 * header's realname link was used.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagParsers;
import com.netease.mpay.widget.BaseAlertDialog;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownDialog {

    private Activity activity;
    /**
     * Remaining time in seconds. The timer thread lowers it, and buildLeftTimeText reads it on the
     * UI thread.
     */
    private long leftSeconds;
    private OnCloseListener listener;
    private String message;
    /**
     * Shared by the timer task, buildLeftTimeText and the confirm button. Whichever stops the
     * timer first sets this to null, so the others skip cancelling.
     */
    private Timer timer;
    /**
     * Set only by the header's realname link, and passed to OnCloseListener.onResult when the
     * confirm button is pressed.
     */
    private boolean closedByRealname = false;

    private boolean showRealnameHeader;
    private String realnameHeader;
    private View.OnClickListener realnameClickListener;

    /**
     * Receives true if the header's realname link was clicked before the confirm button, otherwise
     * false.
     */
    interface OnCloseListener {
        void onResult(boolean clickRealname);
    }

    public CountdownDialog(Activity activity, String message, long leftSeconds, OnCloseListener listener, boolean showRealnameHeader, String realnameHeader, View.OnClickListener realnameClickListener) {
        this.activity = activity;
        this.message = message;
        this.leftSeconds = leftSeconds;
        this.listener = listener;
        this.showRealnameHeader = showRealnameHeader;
        this.realnameHeader = realnameHeader;
        this.realnameClickListener = realnameClickListener;
    }

    public static void show(Activity activity, String message, long leftSeconds, OnCloseListener listener, boolean showRealnameHeader, String realnameHeader, View.OnClickListener realnameClickListener) {
        Dialog dialog = new CountdownDialog(activity, message, leftSeconds, listener, showRealnameHeader, realnameHeader, realnameClickListener).build();
        if (dialog != null) {
            dialog.show();
            SoundBox.getInstance().play(2);
        }
    }

    /**
     * Formats whole minutes, rounded down: 125 seconds gives 2 and 60 gives 1. Any value from 1 to
     * 59 uses the short string with 1, so time under a minute never shows as 0.
     */
    private String buildLeftTimeText() {
        String timeString;
        long leftMins;

        leftMins = leftSeconds / 60;

        // At zero or below, the label shows 0 minutes and the timer is stopped here, so the
        // countdown ends on the first update that reaches zero.
        if (leftSeconds <= 0) {
            leftMins = 0;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

        } else if (leftSeconds < 60) {

            timeString = PluginHelper.getFormattedString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, 1L);
            return timeString;
        }
        timeString = PluginHelper.getFormattedString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, leftMins);

        return timeString;
    }

    public Dialog build() {
        if (UiUtils.isActivityAlive(activity)) {
            return null;
        }

        final Dialog dialog = new BaseAlertDialog(activity, R.style.NeteaseMpay_AntiAddiction_Window_Large);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.netease_mpay__aas_origin_unadult_aas_tip_dialog);
        // Back presses and outside taps cannot close it, so the confirm button is the path that
        // runs the close listener.
        dialog.setCancelable(false);

        if (showRealnameHeader) {
            final TextView header = dialog.findViewById(R.id.netease_mpay__invalid_realname_rule_header);
            header.setVisibility(View.VISIBLE);

            String headerMessage = realnameHeader;
            // A null or empty header text falls back to the built-in string resource.
            if (TextUtils.isEmpty(headerMessage)) {
                headerMessage = PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_realname_info_verify_fail_header);
            }

            // Only the URS realname link acts. The other span callbacks are empty, so those links
            // do nothing here.
            NtSdkTagParser.ClickableSpanBinder headerBinder = new NtSdkTagParser.ClickableSpanBinder(header, new NtSdkTagParser.OnSpanClickListener() {
                @Override
                public void onRealnameClicked() {

                }

                @Override
                public void onUrsRealnameClicked(String url) {
                    if (realnameClickListener != null) {
                        // The flag is recorded before the click is forwarded. The dialog stays
                        // open, and the flag is reported when the user later confirms.
                        closedByRealname = true;
                        realnameClickListener.onClick(header);
                    }
                }
                @Override
                public void onFFRulesClicked(String url) {

                }
            });

            NtSdkTagParser.render(NtSdkTagParser.parse(headerMessage), TagParsers.createIgnoringParser(activity), headerBinder);
        }

        TextView messageView = dialog.findViewById(R.id.netease_mpay__alert_message);

        NtSdkTagParser.render(NtSdkTagParser.parse(message), TagParsers.createIgnoringParser(activity), messageView);

        final TextView leftTimeView = dialog.findViewById(R.id.netease_mpay__left_time);
        leftTimeView.setText(buildLeftTimeText());

        // A new Timer is created on each build, so each built dialog owns its own timer thread.
        timer = new Timer();
        // The first run waits 1 + leftSeconds % 60 seconds, so it lands just past the next minute
        // boundary; after that it repeats every 10 s. With 125 seconds left, 125 % 60 = 5, so the
        // first run comes after 6 s, leftSeconds becomes 119, and the label drops from 2 to 1
        // minute.
        timer.schedule(new TimerTask() {
            // The start point for measuring elapsed time is taken when the task is created.
            // elapsedRealtime keeps counting through deep sleep, so time spent asleep is also
            // subtracted.
            long lastTick = SystemClock.elapsedRealtime();

            @Override
            public void run() {
                // When UiUtils.isActivityAlive reports true, the task cancels itself and the
                // timer, and skips the update.
                if (UiUtils.isActivityAlive(activity)) {
                    cancel();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    return;
                }

                // The elapsed time is divided into whole seconds. lastTick only advances by the
                // whole seconds taken, so the remainder carries over to the next tick.
                long elapsedSeconds = (SystemClock.elapsedRealtime() - lastTick) / 1000;
                leftSeconds -= elapsedSeconds;
                lastTick += elapsedSeconds * 1000;

                // TextView changes must run on the main thread. buildLeftTimeText may also stop
                // the timer from there once the count reaches zero.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTimeView.setText(buildLeftTimeText());
                    }
                });
            }

        }, (1 + leftSeconds % 60) * 1000, 10 * 1000);

        Button knowButton = dialog.findViewById(R.id.netease_mpay__i_know);
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed and the timer cancelled before the listener runs, so no
                // further tick is scheduled once the result is reported.
                dialog.dismiss();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (listener != null) {
                    listener.onResult(closedByRealname);
                }
            }
        });
        return dialog;
    }
}
