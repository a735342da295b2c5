/*
 * Shows a non-cancelable dialog with a tag-parsed message, an optional rule header with clickable
 * real-name links, and a minute-based countdown of the remaining time. show builds the window and
 * then starts a Timer. Its tasks subtract elapsed real time from leftSeconds on the timer thread
 * and post label refreshes through getLeftTimeText to the UI thread. The confirm button, pressed
 * by the user or through clickConfirm, dismisses the dialog, stops the timer and tells the
 * callback whether the URS link was tapped.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带剩余时长倒计时的提醒弹框
 */
public final class CountdownDialog {

    private final Activity activity;

    /**
     * 要显示的消息主体内容
     */
    private final String message;

    /**
     * 剩余时间,单位是s
     */
    long leftSeconds;

    /**
     * 点击了确定按钮之后的回调
     */
    final ConfirmCallback callback;

    /**
     * show reveals the rule header text only when this is true and ruleHeader is non-empty.
     */
    private final boolean isValidRules;

    private final String ruleHeader;

    /**
     * 实名认证链接的点击监听
     */
    final View.OnClickListener realnameListener;

    /**
     * URS实名认证链接的点击监听
     */
    final View.OnClickListener ursRealnameListener;

    /**
     * Shared by the timer task, getLeftTimeText and the confirm handler. Each cancel site sets it
     * to null so that later checks skip it.
     */
    Timer timer;

    /**
     * 确认按钮对象
     */
    Button confirmButton;

    public CountdownDialog(Activity activity, String message, long leftSeconds, ConfirmCallback callback, boolean isValidRules, String ruleHeader, View.OnClickListener realnameListener, View.OnClickListener ursRealnameListener) {
        this.activity = activity;
        this.message = message;
        this.leftSeconds = leftSeconds;
        this.callback = callback;
        this.isValidRules = isValidRules;
        this.ruleHeader = ruleHeader;
        this.realnameListener = realnameListener;
        this.ursRealnameListener = ursRealnameListener;
    }

    /**
     * Set when the URS real-name link in the rule header is tapped, and passed to the callback on
     * confirm.
     */
    boolean ursClicked = false;

    /**
     * If showing the window throws, for example a BadTokenException when the activity's window is
     * gone, this returns before any content is built or any timer is started.
     */
    public final void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NoahGameAAS_Dialog);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Window w = alertDialog.getWindow();
        try {
            // 显示期间暂时设为不可聚焦，显示后再恢复
            w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.show();
            AntiAddictionPlugin.getPluginManager().playSound(2);
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (null != w) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //刘海屏手机强制竖屏状态下向下延伸
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    w.setAttributes(lp);
                }
                AasUtils.hideSystemUi(w);
            }
        } catch (WindowManager.BadTokenException badToken) {
            AasLog.logException(badToken);
            return;
        } catch (Throwable t) {
            AasLog.logException(t);
            return;
        }
        // The content is set only after show. It uses a fixed width from resources, and the window
        // is then laid out at that width, wrapping its height, on a transparent background.
        LayoutInflater inflater = activity.getLayoutInflater();
        View measure_dialog = inflater.inflate(R.layout.noah_game__aas_measure_dialog, null, false);
        int w_measure_dialog = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width);
        int h_measure_dialog = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_height);
        alertDialog.setContentView(measure_dialog, new ViewGroup.LayoutParams(w_measure_dialog, h_measure_dialog));
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setLayout(w_measure_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
        w.setGravity(Gravity.CENTER);
        if (isValidRules && !TextUtils.isEmpty(ruleHeader)) {
            final TextView ruleHeaderHint = measure_dialog.findViewById(R.id.noah_game__verify_fail_rule_header);
            ruleHeaderHint.setVisibility(View.VISIBLE);
            // Link taps in the rule header go to the matching listener with the header view. FF
            // rule links do nothing here.
            NtSdkTagParser.RichTextView ruleHeaderRich = new NtSdkTagParser.RichTextView(ruleHeaderHint, new NtSdkTagParser.OnSpanClickListener() {
                @Override
                public void onRealnameClicked() {
                    if (realnameListener != null) {
                        realnameListener.onClick(ruleHeaderHint);
                    }
                }

                @Override
                public void onUrsRealnameClicked(String token) {
                    if (ursRealnameListener != null) {
                        ursClicked = true;
                        ursRealnameListener.onClick(ruleHeaderHint);
                    }
                }

                @Override
                public void onFFRulesClicked(String token) {

                }
            });
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(ruleHeader), NtSdkColorReplaceFactory.replace2H22(activity), ruleHeaderRich);
        }
        final TextView msgTextView = measure_dialog.findViewById(R.id.noah_game__aas_alert_message);
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(message), NtSdkColorReplaceFactory.replace2H22(activity), msgTextView);
        final TextView leftTimeView = measure_dialog.findViewById(R.id.noah_game__aas_left_time);
        leftTimeView.setText(getLeftTimeText());
        // The first tick waits leftSeconds % 60 + 1 seconds, so it lands just after the
        // whole-minute count drops. With 130 s left the label shows 2; the first tick after 11 s
        // brings it to 119 and the label to 1. Later ticks run every 10 s.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            long lastTick = SystemClock.elapsedRealtime();

            @Override
            public void run() {
                // Once the activity is finished, the timer is cancelled and no more ticks run.
                if (AasUtils.isActivityDead(activity)) {
                    // Cancels both the whole Timer and this task, because the activity can no
                    // longer host the dialog.
                    Timer t = timer;
                    if (t != null) {
                        t.cancel();
                    }
                    cancel();
                    return;
                }
                // Subtracts only the whole seconds since the previous tick, and lastTick then
                // resets to now, so a 10.4 s gap counts as 10.
                leftSeconds -= (SystemClock.elapsedRealtime() - lastTick) / 1000;
                lastTick = SystemClock.elapsedRealtime();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        leftTimeView.setText(getLeftTimeText());
                    }
                });
            }
        }, (leftSeconds % 60 + 1) * 1000, 10000);
        confirmButton = measure_dialog.findViewById(R.id.noah_game__aas_confirm);
        // From API 21 the background tint is cleared, so the button shows its own drawable colors.
        if (Build.VERSION.SDK_INT >= 21) {
            confirmButton.setBackgroundTintList(null);
        }
        confirmButton.setOnClickListener(new ActionClickListener() {
            @Override
            void onActionClick(View v) {
                // Dismisses first, then cancels the timer so no further ticks are scheduled, and
                // only then reports to the callback.
                alertDialog.dismiss();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (callback != null) {
                    callback.onConfirm(ursClicked);
                }
            }
        });
    }

    /**
     * Picks the label from leftSeconds. At or below zero it stops the timer and shows 0 minutes.
     * Under a minute it uses the short text with a fixed "1". Otherwise it shows whole minutes
     * rounded down, so 125 s reads as 2.
     */
    final String getLeftTimeText() {
        String left;
        String countdownLeftTimeShort = "1";
        long leftMinutes = leftSeconds / 60;
        if (leftSeconds <= 0) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            leftMinutes = 0;
        } else if (leftSeconds < 60) {
            return activity.getString(R.string.noah_game__aas_countdown_float_left_time_short, countdownLeftTimeShort);
        }
        left = String.valueOf(leftMinutes);
        return AntiAddictionPlugin.getPluginManager().getString(activity,
                R.string.noah_game__aas_countdown_float_left_time, left);
    }

    /**
     * 触发点击“我知道了”按钮的操作
     */
    public final void clickConfirm() {
        // Does nothing before show has found the button or once the activity is dead. The click is
        // posted to the UI thread, and any exception from it is only logged.
        if (null == confirmButton || AasUtils.isActivityDead(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    confirmButton.performClick();
                } catch (Exception e) {
                    AasLog.logException(e);
                }
            }
        });
    }

    /**
     * 点击确定按钮后的回调
     */
    public interface ConfirmCallback {
        void onConfirm(boolean ursClicked);
    }
}
