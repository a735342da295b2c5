/*
 * Carries the outcome of a third-party login back to the code that started it. A handler builds an
 * AuthResult with one of the four result codes and calls broadcastFinish. That method packs the
 * code and content into a local broadcast under an action the caller picks, then finishes the
 * activity. The receiver turns that intent back into a string or an AuthException with
 * parseContent. Static taskId and callback are shared process-wide: broadcastFinish compares
 * against the task recordTaskId last stored, relaunches with the params setCallback last stored,
 * and clears taskId, while reset clears both. StateVerifier makes and checks the state token
 * passed through the login apps.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.security.SecureRandom;
import java.util.Date;

public class AuthResult {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_DENY = 3;

    /**
     * Written into the broadcast extras "result" and "content"; parseContent reads the same two
     * keys back.
     */
    private int resultCode;
    private String content;

    /**
     * Task id of the activity that sent the request, or 0 for none; 0 turns off the task
     * comparison in broadcastFinish. Static, so every AuthResult in the process sees the same
     * value.
     */
    private static int taskId = 0;
    private static BaseIntentParams callback = null;

    AuthResult(int resultCode, String content) {
        this.resultCode = resultCode;
        this.content = content;
    }

    /**
     * A missing "result" extra defaults to RESULT_FAIL, so only an explicit success returns;
     * CANCEL and DENY also throw, carrying the content extra, which may be null, inside the
     * exception.
     */
    public static String parseContent(Intent intent) throws AuthException {
        if (intent.getIntExtra("result", RESULT_FAIL) != RESULT_SUCCESS) {
            throw new AuthException(intent.getStringExtra("content"));
        }
        return intent.getStringExtra("content");
    }

    public static void reset() {
        taskId = 0;
        callback = null;
    }

    public static void recordTaskId(Activity activity) {
        // A null activity stores 0, which disables the relaunch check in broadcastFinish.
        taskId = activity != null ? activity.getTaskId() : 0;
    }

    public static void setCallback(BaseIntentParams param) {
        callback = param;
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered in this
     * process for the same action get it.
     */
    void broadcastFinish(Activity activity, String action) {
        if (!UiUtils.isActivityAlive(activity)) {
            Logger2.info("broadcastFinish : " + action);
            Intent intent = new Intent();
            intent.putExtra("result", resultCode);
            intent.putExtra("content", content);
            intent.setAction(action);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            int finishTaskId = activity.getTaskId();
            // result arrived in a different task than the request: bring the requesting task back
            if (taskId != 0 && taskId != finishTaskId) {
                Logger2.info(String.format("send request in task %d, receive result in task %d", taskId, finishTaskId));
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.OAuthPullSelfActivity, callback, null, null);
            }
            // Cleared after every delivered result so a later result is not compared with a stale
            // task; callback is kept until reset or setCallback replaces it.
            taskId = 0;
            activity.finish();
        } else {
            Logger2.info("broadcastFinish abort, activity is finished");
        }
    }

    public static class AuthException extends Exception {
        private String content;

        public AuthException(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    // State token derived from a random per-process key, the package name and a coarse time window; the current and previous windows are accepted
    public static class StateVerifier {
        /**
         * 10,000,000 ms, about 2.8 hours per window. Example: at time 35,000,000 ms the index is
         * 3, so tokens for windows 2 and 3 pass; a token stays valid for one to two windows
         * depending on when in its window it was made.
         */
        private final static Long windowMillis = 10000000L;
        /**
         * Created once when the class loads, so tokens issued before the process restarts no
         * longer verify.
         */
        private final static byte[] processKey = newProcessKey();
        private final String packageName;

        private static byte[] newProcessKey() {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            return key;
        }

        public StateVerifier(Context context) {
            packageName = context.getPackageName();
        }

        private String computeState(String windowIndexString) {
            // Token is the hex MD5 of "hexKey.packageName.windowIndex".
            return WidgetUtils.bytesToHex(WidgetUtils.md5(new StringBuilder(WidgetUtils.bytesToHex(processKey)).append(".").append(packageName).append(".").append(windowIndexString).toString().getBytes()));
        }

        public String currentState() {
            return computeState(((Long) (new Date().getTime() / windowMillis)).toString());
        }

        /**
         * Null fails; otherwise the token is compared with the previous and current windows, so a
         * request made just before a window boundary still verifies after it.
         */
        public boolean verify(String state) {
            if (state == null) {
                return false;
            }
            Long currentWindowIndex = new Date().getTime() / windowMillis;
            String previousWindowString = computeState(((Long) (currentWindowIndex - 1)).toString());
            String currentWindowString = computeState(currentWindowIndex.toString());
            return state.equals(previousWindowString) || state.equals(currentWindowString);
        }
    }
}
