/*
 * Runs a staged network diagnostic screen: onCreate builds the layout and a custom progress ring,
 * and the first onResume starts NetTestTask. The task's background thread runs the local-time, DNS
 * and HTTP checks in turn, each on an executor, while progress ticks from 0 to 0.60. onPostExecute
 * then drives the 0.60–0.80 and 0.80–1.00 stretches with main-thread Handler posts while
 * report.checksDone and the summary are awaited. onProgressUpdate maps each progress value to the
 * percentage label, the ring and slides between checklist items, and at 1.0 wires the export and
 * view-report buttons. Cancel and back both stop the task and report a failed login to any
 * callback.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.task.PayRequestUtil.PayTask;
import com.netease.mpay.task.SavePhotoTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.BitmapUtils;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.NetTestInfo;
import com.netease.mpay.widget.NetTestRunner;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.net.HttpStackFactory;

public class NetTestPage extends BaseController2<CallbackIntent> {
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Alerters tipView;
    private ProgressCircleView progressView;
    private TextView exportButton, checkReportButton;
    private int colorGreen, colorRed;
    /**
     * Chooses the ring's foreground colour in onDraw: green while true, red otherwise; it starts
     * true.
     */
    private boolean passed = true;
    private NetTestTask netTestTask;
    /**
     * Created only in startProgressAnimation, so it stays null until the background checks have
     * finished; cancelTest checks for that.
     */
    private NetTestRunner loadingWidget;

    public NetTestPage(FragmentActivity activity) {
        super(activity);

    }

    /**
     * cancel(true) also interrupts the background thread, and both the check loop and the
     * DelayedStepRunnable chain stop at their next isCancelled test.
     */
    private void cancelTest() {
        netTestTask.cancel(true);
        if (loadingWidget != null) {
            loadingWidget.cancel();
        }
    }

    private void showResultMenu(final NetTestReport report) {
        tipView.showListDialog(new String[]{
                        PluginHelper.getString(activity, R.string.netease_mpay__save_photo_album),
                        PluginHelper.getString(activity, R.string.netease_mpay__copy_clipboard)
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null report, or one with no text, leaves report_str empty, so either
                        // option shows the net-test error alert instead of acting.
                        String report_str = "";
                        if (null != report) {
                            report_str = report.getText();
                        }
                        switch (which) {
                            case 0:
                                if (!TextUtils.isEmpty(report_str)) {
                                    // Option 0 renders the report text to a bitmap and saves it
                                    // through SavePhotoTask, whose listener reports success or
                                    // failure with an alert.
                                    SavePhotoTask task = new SavePhotoTask(activity, params.getGameId(),
                                            params.getChannel(), params.getSdkConfig(),
                                            new SavePhotoTask.SavePhotoListener() {
                                                @Override
                                                public void onSuccess() {
                                                    tipView.showAlerter(PluginHelper.getString(activity,
                                                            R.string.netease_mpay__save_photo_album_done));
                                                }

                                                @Override
                                                public void onFailure() {
                                                    tipView.showAlerter(PluginHelper.getString(activity,
                                                            R.string.netease_mpay__save_photo_album_fail));
                                                }
                                            }
                                    );
                                    task.setBitmap(BitmapUtils.renderTextToBitmap(report_str)).execute();
                                } else {
                                    tipView.showAlerter(PluginHelper
                                            .getString(activity, R.string.netease_mpay__net_test_error));
                                }
                                break;
                            case 1:
                                // Option 1 copies the raw report text and confirms with an alert.
                                if (!TextUtils.isEmpty(report_str)) {
                                    ClipboardUtils.copyText(activity, report_str);
                                    tipView.showAlerter(PluginHelper.getString(activity,
                                            R.string.netease_mpay__copy_clipboard_done));
                                } else {
                                    tipView.showAlerter(PluginHelper
                                            .getString(activity, R.string.netease_mpay__net_test_error));
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Called only from the view-report button, which is wired at progress 1.0, after onPreExecute
     * has created the report.
     */
    private void showReport(NetTestReport report) {
        tipView.showTextDialog(PluginHelper.getString(activity,
                R.string.netease_mpay__login_nettest_title),
                new String[]{report.getText()});
    }

    /**
     * Wraps the launching intent; createArgs delegates here.
     */
    protected CallbackIntent parseIntent(Intent intent) {
        return new CallbackIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and used by the ring's onDraw for the progress arc.
        colorGreen = UiUtils.getColor(activity.getResources(), R.color.netease_mpay__color_green);
        colorRed = UiUtils.getColor(activity.getResources(), R.color.netease_mpay__color_red);

        activity.setContentView(R.layout.netease_mpay__net_test);
        // The ring fills the progress FrameLayout, so that layout's size decides the centre
        // computed in onDraw.
        View loadingLayout = activity.findViewById(R.id.netease_mpay__login_nettest_progress_layout);
        progressView = new ProgressCircleView(activity);
        ((FrameLayout) loadingLayout).addView(progressView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Created here but started in onResume; an AsyncTask runs at most once, so this one
        // instance serves the page's whole life.
        netTestTask = new NetTestTask();

        // Cancel stops the test, tells a registered login callback that the login failed, and
        // closes the activity.
        activity.findViewById(R.id.netease_mpay__login_cancel_login).setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        cancelTest();
                        if (params.callback != null) {
                            SdkContext.getInstance().notifyLoginFailed(params.callback);
                        }
                        activity.finish();
                    }
                }.enableCustomListener()
        );

        tipView = new Alerters(activity);
        tipView.disableAppTheme();

        // These two animation objects are reused by every switchLayout call.
        slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_in_from_right);
        slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__login_slip_out_to_left);
    }

    @Override
    protected CallbackIntent createArgs(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back behaves like the cancel button: the test is stopped and any callback is told the
        // login failed before the base class handles the key.
        cancelTest();
        if (params.callback != null) {
            SdkContext.getInstance().notifyLoginFailed(params.callback);
        }
        return super.onBackPressedHandled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start the test if it has not been started yet
        if (netTestTask.getStatus() == AsyncTask.Status.PENDING) {
            netTestTask.startTask();
        }
    }

    /**
     * Draws a 265° ring as a grey track plus a coloured arc for progress; setProgress only stores
     * the value, and the invalidate() inside onDraw keeps redrawing, so new values show on the
     * next frame.
     */
    private class ProgressCircleView extends View {
        private float progress = 0;
        private int strokeWidth, outerSize;
        private int centerX, centerY;
        private Paint paint;
        private RectF arcBounds;

        public ProgressCircleView(Context context) {
            super(context);
            strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_stroke_size);
            // The stroke is centred on the arc path, so subtracting its width keeps the stroked
            // ring within the configured outer size: out size 100 and stroke 10 give a 90 px path
            // square, and the stroke adds 5 px on each side, 100 in all.
            outerSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_out_size) - strokeWidth;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Centre and bounds are computed lazily on the first draw with a non-zero size, since
            // getWidth and getHeight are 0 before layout; >> 1 halves them.
            if (0 == centerX || 0 == centerY) {
                centerX = getWidth() >> 1;
                centerY = getHeight() >> 1;
                arcBounds = new RectF(
                        centerX - outerSize / 2,
                        centerY - outerSize / 2,
                        centerX + outerSize / 2,
                        centerY + outerSize / 2);
            }
            paint.setColor(0xffdddddd);
            // Canvas angles run clockwise from three o'clock, so the track starts at 95°, just
            // past six o'clock, and sweeps 265° to end at 360°, leaving a 95° gap at the lower
            // right.
            canvas.drawArc(arcBounds, 95, 265, false, paint);
            paint.setColor(passed ? colorGreen : colorRed);
            // Progress is clamped to 0..1 before scaling, so 0.5 sweeps 132.5° and out-of-range
            // values cannot overrun the grey track.
            canvas.drawArc(arcBounds, 95, 265 * Math.max(0, Math.min(progress, 1)), false, paint);
            // Requesting another draw from inside onDraw keeps the view redrawing every frame.
            invalidate();
        }
    }

    /**
     * Drives a DelayedStepRunnable chain: isDone is polled between steps to shorten the wait, and
     * onStep runs once after the last step.
     */
    private interface StepCallback {
        void onStep();
        boolean isDone();
    }

    /**
     * Work for one runCheckStep: doWork runs on the executor, and isReady is polled by the
     * progress loop to shorten its pauses.
     */
    private interface StepAction {
        boolean isReady();
        void doWork();
    }

    private class NetTestTask extends PayTask<Void, Float, Boolean> {
        private TextView percentText;
        private NetTestReport report;

        /**
         * Called from onPostExecute on the main thread, so the Handler binds to the main looper;
         * it animates progress from about 0.61 to 0.80 and then hands over to
         * startResultAnimation.
         */
        private void startProgressAnimation() {
            loadingWidget = new NetTestRunner();
            loadingWidget.setListener(new NetTestRunner.ResultListener() {
                @Override
                public void onOutput(String text) {
                    // Each piece of runner output is appended to the report.
                    report.appendReport(text);
                }
            });

            // Animation
            Handler handler = new Handler();
            int delay = 750;
            // With start 0.80 and delta 0.19999999, steps 1..20 publish about 0.61, 0.62 and so on
            // up to 0.80; each waits 750 ms until report.checksDone turns true, then 100 ms.
            handler.post(new DelayedStepRunnable(1, 0.80f, 0.19999999f, delay, new StepCallback() {
                @Override
                public void onStep() {
                    startResultAnimation();
                }
                @Override
                public boolean isDone() {
                    return report.checksDone;
                }
            }));
        }

        /**
         * Publishes one of 20 evenly spaced values from startValue - stepDelta to startValue, then
         * posts a fresh instance for the next index; index 21 ends the chain by calling onStep.
         * Each link carries its own index, so no shared counter is needed.
         */
        private class DelayedStepRunnable implements Runnable {
            private int stepIndex;
            private float startValue;
            private float stepDelta;
            private int delayMs;
            private StepCallback callback;
            public DelayedStepRunnable(int stepIndex, float startValue,
                                       float stepDelta, int delayMs, StepCallback callback) {
                this.stepIndex = stepIndex;
                this.startValue = startValue;
                this.stepDelta = stepDelta;
                this.delayMs = delayMs;
                this.callback = callback;
            }

            @Override
            public void run() {
                // Cancellation stops the chain at the next link, so no further progress or onStep
                // call follows.
                if (isCancelled()) return;
                if (stepIndex > 20) {
                    callback.onStep();
                } else {
                    // Example: startValue 1.0, stepDelta about 0.2 and index 5 give 1.0 - 0.2 + 5
                    // * 0.01 = 0.85.
                    publishProgress(startValue - stepDelta + stepIndex * stepDelta / 20f);
                    Handler handler = new Handler();
                    // The delay is chosen per link, so a callback that reports done partway
                    // through shortens every remaining step to 100 ms.
                    handler.postDelayed(
                            new DelayedStepRunnable(stepIndex + 1, startValue,
                                    stepDelta, delayMs, callback),
                            callback.isDone() ? 100 : delayMs);
                }
            }
        }

        /**
         * Runs on the background thread: it starts action.doWork on the executor and meanwhile
         * publishes 20 progress values ending at startValue, blocking between them. With delaySec
         * 10 each pause is 1000 * 10 / 20 = 500 ms, so a slow check takes about 10 s, while once
         * isReady is true the remaining pauses drop to 100 ms. It returns after the 20th value
         * whether or not doWork has finished.
         */
        private void runCheckStep(final float startValue, final float stepDelta,
                                  final int delaySec, final StepAction action) {
            if (null == action) return;
            final int delayMs = 1000 * delaySec / 20;
            ExecutorHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    action.doWork();
                }
            });
            for (int i = 1; i <= 20; ++i) {
                // Checked before each value, so cancel(true) stops the loop within one pause.
                if (isCancelled()) {
                    return;
                }
                // At i = 20 this is startValue - stepDelta + stepDelta, the value onProgressUpdate
                // tests with == to advance the checklist; with start 0.20 and delta 0.20, i = 1
                // gives 0.01.
                publishProgress(startValue - stepDelta + i * stepDelta / 20f);
                if (action.isReady()) {
                    ExecutorHolder.sleep(100);
                } else {
                    ExecutorHolder.sleep(delayMs);
                }
            }
        }

        /**
         * Hides one checklist item and shows another, sliding the old one out to the left and the
         * new one in from the right with the shared animations.
         */
        private void switchLayout(int fromId, int toId) {
            View fromLayout = activity.findViewById(fromId);
            fromLayout.setVisibility(View.GONE);
            fromLayout.startAnimation(slideOutAnim);
            View toLayout = activity.findViewById(toId);
            toLayout.setVisibility(View.VISIBLE);
            toLayout.startAnimation(slideInAnim);
        }

        /**
         * Starts the summary on the executor and animates progress from about 0.81 to 1.0 over 20
         * steps of 500 ms, or 100 ms once report.summaryReady is set. The final published value is
         * the one onProgressUpdate compares with 1.0f for the finish handling, so onStep has
         * nothing left to do.
         */
        private void startResultAnimation() {
            ExecutorHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    report.setSummary(NetTestInfo.getSummaryInfo(activity));
                }
            });
            Handler handler = new Handler();
            int delay = 500;
            handler.post(new DelayedStepRunnable(1, 1.0f, 0.19999999f, delay, new StepCallback() {
                @Override
                public void onStep() {}
                @Override
                public boolean isDone() {
                    return report.summaryReady;
                }
            }));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) return null;
            runCheckStep(0.20f, 0.20f, 10, new StepAction() {
                @Override
                public boolean isReady() {
                    return report.localTimeReady;
                }
                @Override
                public void doWork() {
                    // Records the description of the HTTP stack in use alongside the local time
                    // information.
                    report.setLocalTimeInfo(NetTestInfo.getLocalTimeInfo(), HttpStackFactory.getStack().getDescription());
                }
            });
            if (isCancelled()) return null;
            runCheckStep(0.40f, 0.20f, 10, new StepAction() {
                @Override
                public boolean isReady() {
                    return report.dnsReady;
                }
                @Override
                public void doWork() {
                    report.setDnsInfo(NetTestInfo.getDnsInfo());
                }
            });
            if (isCancelled()) return null;
            runCheckStep(0.60f, 0.20000002f, 10, new StepAction() {
                @Override
                public boolean isReady() {
                    return report.httpReady;
                }
                @Override
                public void doWork() {
                    report.setHttpInfo(NetTestInfo.getHttpInfo());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after the three background checks and starts the
            // Handler-driven phases.
            startProgressAnimation();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and creates the report here, so every
            // check, listener and button reads the same instance.
            percentText = activity.findViewById(R.id.netease_mpay__login_nettest_progress_percent);
            percentText.setText("1%");
            // The progress is set to 0.01 before the first update arrives, matching the label
            // that reads 1%.
            progressView.setProgress(0.01f);
            report = new NetTestReport(activity);
            exportButton = activity.findViewById(R.id.netease_mpay__export_report);
            checkReportButton = activity.findViewById(R.id.netease_mpay__check_report);
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (null != values && values.length > 0) {
                float step = values[0];
                // The (int) cast truncates, so step 0.355 shows 35%.
                percentText.setText((int)((step) * 100) + "%");
                progressView.setProgress(step);
                // Each finished step slides the checklist on to the next item
                int from = 0, to = 0;
                 // These exact comparisons match only the last value of each 20-step stretch, so
                 // each slide happens once per check.
                 if (0.20f == step) {
                    from = R.id.netease_mpay__login_nettest_check_localtime;
                    to = R.id.netease_mpay__login_nettest_check_dns;
                } else if (0.40f == step) {
                    from = R.id.netease_mpay__login_nettest_check_dns;
                    to = R.id.netease_mpay__login_nettest_check_http;
                } else if (0.60f == step) {
                    from = R.id.netease_mpay__login_nettest_check_http;
                    to = R.id.netease_mpay__login_nettest_check_traceroute;
                } else if (0.80f == step) {
                    from = R.id.netease_mpay__login_nettest_check_traceroute;
                    to = R.id.netease_mpay__login_nettest_check_ping;
                } else if (1.0f == step) {
                    // At 1.0 the finish item replaces ping, and the export and view-report buttons
                    // get their listeners only now, once the report is complete.
                    switchLayout(R.id.netease_mpay__login_nettest_check_ping,
                            R.id.netease_mpay__login_nettest_check_finish);
                    ((TextView) activity.findViewById(R.id.netease_mpay__nettest_checking_status))
                            .setText(R.string.netease_mpay__login_nettest_status_finish);
                    exportButton.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View view) {
                            showResultMenu(report);
                        }
                    }.enableCustomListener());
                    checkReportButton.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showReport(report);
                        }
                    });
                    // The progress bar's indeterminate drawable is replaced by the circular image,
                    // sized to the inner dimension.
                    ProgressBar progressBar = activity.findViewById(R.id.netease_mpay__login_nettest_progressbar);
                    int inner_size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__net_test_progress_inner_size);
                    Drawable circularDrawable = UiUtils.getDrawableCompat(activity.getResources(), R.drawable.netease_mpay__img_src_ic_nettest_progress_circular);
                    circularDrawable.setBounds(0, 0, inner_size, inner_size);
                    progressBar.setIndeterminateDrawable(circularDrawable);
                }
                // from and to stay 0 for in-between values and for 1.0, which made its own switch
                // above.
                if (0 != from || 0 != to) {
                    switchLayout(from, to);
                }
                // On completion, the report text is sent to StatsTracker with the game id and
                // device id, followed by a log upload.
                if (1.0F == step) {
                    if (null != report) {
                        StatsTracker.getInstance().reportNetworkTest(
                                activity, params.getGameId(), new DeviceIdProvider().getDeviceId(activity), report.getText(), "4.8.2");
                        StatsTracker.getInstance().uploadLog(activity);
                    }
                }
            }
        }
    }

}
