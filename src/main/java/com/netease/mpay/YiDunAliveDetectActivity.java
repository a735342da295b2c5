/*
 * Runs a camera liveness check with AliveDetector and hands the outcome back to the caller through
 * setResult. onCreate reads a key, builds the layout and registers a listener whose callbacks
 * drive the screen: onActionCommands sets the action list and step views, onStateTipChanged
 * advances through the actions and shows tips, onReady starts a 30 second countdown, and onPassed,
 * onError and onOverTime end or pause the run. onStart and onStop start and stop detection, and
 * each start first resets the step state. Results carry result_code and, on success, result_token,
 * which IntentResult reads back.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.nis.alivedetected.ActionType;
import com.netease.nis.alivedetected.AliveDetector;
import com.netease.nis.alivedetected.DetectedListener;
import com.netease.nis.alivedetected.NISCameraPreview;

import java.util.Arrays;

public class YiDunAliveDetectActivity extends FragmentActivity {
    private TextView errorTipView;
    private TextView stepTipView;
    private ImageView stepGifView;
    private TextView countdownView;
    /**
     * One view per visible step, one fewer than the number of actions; null until actions first
     * arrive.
     */
    private TextView[] stepViews;
    /**
     * Holds the key read in onCreate and passed to detector.init; separate from the token that
     * onPassed delivers.
     */
    private String token = "";
    private NISCameraPreview cameraPreview;
    private CountDownTimer countDownTimer;
    private AliveDetector detector;
    private Alerters dialog;
    private ActionType[] actionTypes;
    /**
     * The action the user is expected to perform now; reset to ACTION_STRAIGHT_AHEAD on every
     * start.
     */
    private ActionType currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
    private int actionIndex = 0;

    private void initViews() {
        initTitleBar();
        cameraPreview = findViewById(R.id.netease_mpay__surface_view);
        if (cameraPreview.getHolder() != null) {
            cameraPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        errorTipView = findViewById(R.id.netease_mpay__tv_error_tip);
        countdownView = findViewById(R.id.netease_mpay__tv_countdown);
        stepTipView = findViewById(R.id.netease_mpay__tv_step_tip);
        stepGifView = findViewById(R.id.netease_mpay__iv_step_gif_action);
    }

    /**
     * Previous step views are hidden and disabled before the fresh array is allocated, so a retry
     * with fewer actions leaves no stale steps showing.
     */
    private void initActionSteps(int stepSize) {
        Logger2.log("AliveDetect: initActionStepSize: " + stepSize);
        if (stepViews != null) {
            for (TextView stepTextView : stepViews) {
                stepTextView.setEnabled(false);
                stepTextView.setVisibility(View.GONE);
            }
        }
        stepViews = new TextView[stepSize];

        // Each step count also shows all lower steps.
        switch (stepSize) {
            // Cases fall through without break: stepSize 3 enters at case 3 and fills indices 2, 1
            // and 0 with labels 3, 2 and 1; sizes outside 1 to 4 fill nothing.
            case 4:
                showStep(3, R.id.netease_mpay__tv_step_4, "4");
            case 3:
                showStep(2, R.id.netease_mpay__tv_step_3, "3");
            case 2:
                showStep(1, R.id.netease_mpay__tv_step_2, "2");
            case 1:
                showStep(0, R.id.netease_mpay__tv_step_1, "1");
                break;
            default:
                break;
        }
    }

    private void showStep(int index, int id, String text) {
        Logger2.log("AliveDetect: " + index + " " + id + " " + text);
        stepViews[index] = findViewById(id);
        stepViews[index].setText(text);
        stepViews[index].setVisibility(View.VISIBLE);
    }

    /**
     * Detection and the countdown stop first; retry restarts from a reset state, while return
     * finishes with the detector's error code.
     */
    private void showError(int errorCode, String message) {
        stopDetection();
        dialog.createDialog(message,
                getString(R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDetection();
                    }
                },
                getString(R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithError(errorCode);
                    }
                }
                , false);
    }

    private void showStateTip(String tipText) {
        showTip(tipText, false);
    }

    /**
     * An error tip stays until cleared; a state tip replaces the step text and also clears and
     * hides the error view.
     */
    private void showTip(String tipText, boolean isErrorTip) {
        if (isErrorTip) {
            errorTipView.setText(tipText);
            errorTipView.setVisibility(View.VISIBLE);
        } else {
            stepTipView.setText(tipText);
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
    }

    private void onActionsReady(ActionType[] actionTypes) {
        // A null or empty list leaves actionTypes and the step views as they were.
        if (null == actionTypes || actionTypes.length <= 0) {
            return;
        }

        this.actionTypes = actionTypes;
        // With three actions, two steps labelled 1 and 2 are shown.
        initActionSteps(this.actionTypes.length - 1);
    }

    private void initTitleBar() {
        final TextView tvTitle = findViewById(R.id.netease_mpay__action_title);
        tvTitle.setText(R.string.netease_mpay__yidun_alive_detect_title);
        findViewById(R.id.netease_mpay__action_back).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                cancelAndFinish();
            }
        });
    }

    private void showCountdown(int sec) {
        if (null == countdownView) {
            return;
        }
        // Formats the seconds with a trailing s, so 12 becomes "12s".
        countdownView.setText(String.format("%ss", sec));
        countdownView.setVisibility(View.VISIBLE);
    }

    private void finishWithToken(String token) {
        Intent intent = new Intent();
        // result_code 0 marks success; IntentResult reads it back with result_token.
        intent.putExtra("result_code", 0);
        intent.putExtra("result_token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startDetection() {
        // Any running countdown is cancelled here; a new one is created only in onReady.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (detector != null) {
            resetState();
            detector.startDetect();
        }
    }

    private void finishWithError(int errorCode) {
        Intent intent = new Intent();
        // Zero is the success code written by finishWithToken, so a zero error is mapped to -1;
        // any other code passes through unchanged.
        intent.putExtra("result_code", errorCode == 0 ? -1 : errorCode);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void stopDetection() {
        if (detector != null) {
            detector.stopDetect();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateStepViews() {
        if (null == stepViews) {
            return;
        }
        // Steps below actionIndex are enabled to mark them done: at actionIndex 2, the steps
        // labelled 1 and 2 are enabled.
        for (int i = 0; i < stepViews.length; ++i) {
            stepViews[i].setEnabled(i < actionIndex);
            stepViews[i].setVisibility(View.VISIBLE);
        }
        if (null == stepGifView) {
            return;
        }
        int resId = -1;
        // Its only caller checks that actionIndex is in range first. Actions with no animation
        // here, such as ACTION_STRAIGHT_AHEAD, leave resId at -1 and the image unchanged.
        switch (actionTypes[actionIndex]) {
            case ACTION_OPEN_MOUTH:
                resId = R.drawable.netease_mpay__ic_open_mouth;
                break;
            case ACTION_BLINK_EYES:
                resId = R.drawable.netease_mpay__ic_open_eyes;
                break;
            case ACTION_TURN_HEAD_TO_LEFT:
                resId = R.drawable.netease_mpay__ic_turn_left;
                break;
            case ACTION_TURN_HEAD_TO_RIGHT:
                resId = R.drawable.netease_mpay__ic_turn_right;
                break;
            default:
                break;
        }
        if (resId >= 0) {
            Glide.with(this).asGif().load(resId).into(stepGifView);
        }
    }

    private void resetState() {
        // Nulling actionTypes makes onStateTipChanged return early until onActionCommands supplies
        // a new list.
        actionTypes = null;
        actionIndex = 0;
        currentAction = ActionType.ACTION_STRAIGHT_AHEAD;
        showStateTip("");
        showTip("", true);
        if (null != stepGifView) {
            Glide.with(this).load(R.drawable.netease_mpay__img_src_icon_alive_front).into(stepGifView);
        }
    }

    private void cancelAndFinish() {
        finishWithError(-1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // An empty key ends the activity with a -1 cancel result before any layout or detector is
        // set up.
        String yiDunKey = SdkSupportUtils.getStringValue(this, 20002);
        if (TextUtils.isEmpty(yiDunKey)) {
            cancelAndFinish();
            return;
        }
        token = yiDunKey;
        // The layout must exist before initViews looks up cameraPreview, which detector.init then
        // receives.
        setContentView(R.layout.netease_mpay__login_yidun_alive_detect);
        initViews();
        dialog = new Alerters(this);

        detector = AliveDetector.getInstance();
        detector.setDebugMode(false);

        detector.init(this, cameraPreview, token);
        detector.setDetectedListener(new DetectedListener() {

            @Override
            public void onError(int errorCode, String message, String token) {
                Logger2.log("AliveDetect: onError: " + errorCode + " " + message + " " + token);
                showError(errorCode, message);
            }

            @Override
            public void onOverTime() {
                Logger2.log("AliveDetect: onOverTime");
                // A timeout goes through the error dialog with code -1, so return finishes with -1
                // and retry restarts.
                showError(-1, getString(R.string.netease_mpay__yidun_alive_detect_timeout));
            }

            @Override
            public void onPassed(boolean isSuccess, String token) {
                Logger2.log("AliveDetect: onPassed: " + isSuccess + " " + token);
                // Success needs both the flag and a non-empty token; anything else finishes as a
                // -1 cancel.
                if (isSuccess && !TextUtils.isEmpty(token)) {
                    finishWithToken(token);
                } else {
                    cancelAndFinish();
                }
            }

            @Override
            public void onReady(boolean isSuccess) {
                Logger2.log("AliveDetect: onReady: " + isSuccess);
                if (!isSuccess) {
                    cancelAndFinish();
                } else {
                    showCountdown(30);
                    // 30 000 ms with 1 000 ms ticks, the same span as setTimeOut below; at 29 500
                    // ms left onTick shows 29s because the division truncates.
                    countDownTimer = new CountDownTimer(30000L, 1000L) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            showCountdown((int) (millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            showCountdown(0);
                        }
                    };
                    countDownTimer.start();
                }
            }

            @Override
            public void onCheck() {
                Logger2.log("AliveDetect: onCheck");
            }

            @Override
            public void onActionCommands(ActionType[] actionCommands) {
                Logger2.log("AliveDetect: onActionCommands: " + Arrays.toString(actionCommands));
                onActionsReady(actionCommands);
            }

            @Override
            public void onStateTipChanged(ActionType failedAction, String tip) {
                Logger2.log("AliveDetect: onStateTipChanged: " + failedAction + " " + tip + " " + actionIndex);
                if (null == actionTypes) {
                    return;
                }
                // Each ACTION_PASSED advances unless currentAction itself is ACTION_PASSED. With
                // four actions, the first pass moves actionIndex to 1, enabling the step labelled
                // 1 and loading the animation for actionTypes[1]; the fourth pass moves it to 4,
                // out of range, so the views and currentAction stay unchanged.
                if (failedAction == ActionType.ACTION_PASSED
                        && failedAction != currentAction) {
                    ++actionIndex;
                    if (actionIndex < actionTypes.length) {
                        updateStepViews();
                        currentAction = actionTypes[actionIndex];
                    }
                }
                // Action states replace the step tip and ACTION_ERROR fills the error tip;
                // ACTION_PASSED and any other value change no text.
                switch (failedAction) {
                    case ACTION_STRAIGHT_AHEAD:
                    case ACTION_OPEN_MOUTH:
                    case ACTION_TURN_HEAD_TO_LEFT:
                    case ACTION_TURN_HEAD_TO_RIGHT:
                    case ACTION_BLINK_EYES:
                        showStateTip(tip);
                        break;
                    case ACTION_ERROR:
                        showTip(tip, true);
                        break;
                    default:
                        break;
                }
            }
        });

        detector.setSensitivity(1);
        detector.setTimeOut(30000L);
        // Starts the first run; onStart, which follows onCreate, then calls startDetection, which
        // resets the state and starts again.
        detector.startDetect();
    }

    @Override
    protected void onDestroy() {
        // The detector and timer are released only when the activity is finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing()) {
            Logger2.log("AliveDetect: onDestroy finishing");
            if (detector != null) {
                detector.stopDetect();
                detector.destroy();
                detector = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startDetection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detection and the countdown pause while the screen is hidden; onStart restarts from a
        // reset state.
        stopDetection();
    }

    public static final class IntentResult {
        int resultCode = -1;
        String resultToken = null;

        /**
         * A null intent gives resultCode -1 and a null token, the same values as when the extras
         * are missing.
         */
        static IntentResult fromIntent(Intent intent) {
            IntentResult r = new IntentResult();
            if (null == intent) {
                return r;
            }
            r.resultCode = intent.getIntExtra("result_code", -1);
            r.resultToken = intent.getStringExtra("result_token");
            return r;
        }
    }
}
