/*
 * Reports a sign page's outcome as a status mapped to a stable int code: putResultExtras writes
 * the code, and the Intent constructor maps it back to a status.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * How a sign (password-free pay) page ended, under result code 1009.
 */
public class ResultIntent extends ActivityResultHandler {
    public enum ResultStatus {
        SUCCESS(0),
        FAILURE(1),
        UNKNOWN(2);

        /**
         * This is the int sent in the bundle; the Intent constructor matches against it.
         */
        private final int code;

        ResultStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public final ResultStatus status;

    public ResultIntent(ResultStatus status) {
        super(1009);
        this.status = status;
    }

    /**
     * A missing or unknown status reads as UNKNOWN.
     */
    public ResultIntent(Intent intent) {
        super(1009);
        int code = BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_SIGN_INTERNAL_RESULT);
        ResultStatus found = ResultStatus.UNKNOWN;
        // Matches on the code field, not the ordinal; for example, a stored 1 gives FAILURE.
        for (ResultStatus value : ResultStatus.values()) {
            if (value.code == code) {
                found = value;
            }
        }
        status = found;
    }

    public void start(Activity activity) {
        // Starting this handler only finishes the activity with it as the result.
        finishWithResult(activity);
    }

    @Override
    void putResultExtras(Bundle bundle) {
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_SIGN_INTERNAL_RESULT, status.getCode());
    }
}
