/*
 * Base for the results a screen hands back to its caller: each subclass fixes a result code and
 * fills a Bundle with its extras. fromRequestCode turns a request code and returned Intent into
 * the matching subclass, buildResultIntent packs the extras into a fresh Intent, and
 * finishWithResult sets that Intent as the activity's result and closes the activity.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.widget.ActivityTracker;

public abstract class ActivityResultHandler {
    int resultCode;

    ActivityResultHandler(int code) {
        this.resultCode = code;
    }

    abstract void putResultExtras(Bundle bundle);

    /**
     * When non-null, finishWithResult neither sets a result nor finishes the activity.
     */
    public ActivityResultHandler next;

    public int getResultCode() {
        return resultCode;
    }

    public void finishWithResult(Activity activity) {
        // Also skipped when ActivityTracker reports the activity as root; in both skip cases the
        // activity stays open and no result is set.
        if (next == null && !ActivityTracker.getInstance().isRootActivity(activity)) {
            activity.setResult(resultCode, buildResultIntent());
            activity.finish();
        }
    }

    /**
     * Maps a request code to a handler. Codes with no branch fall through to NoOpResult.
     */
    public static ActivityResultHandler fromRequestCode(int requestCode, Intent intent) {
        // Each branch tests a distinct code, so their order does not matter; only some handlers
        // read extras from intent, e.g. 1012 builds a PayResult from it while 1007 ignores it.
        if (1002 == requestCode) {
            return new LoginSuccessResult(intent);
        } else if (1003 == requestCode) {
            return new ReloadIntent();
        } else if (1005 == requestCode) {
            return new CloseResult();
        } else if (1006 == requestCode) {
            return new AlipayResultIntent();
        } else if (1007 == requestCode) {
            return new CancelResult();
        } else if (1008 == requestCode) {
            return new Code1008Result();
        } else if (1004 == requestCode) {
            return new ErrorIntent(intent);
        } else if (1012 == requestCode) {
            return new PayResult(intent);
        } else if (1010 == requestCode) {
            return new Code1010Result(intent);
        } else if (1011 == requestCode) {
            return new Code1011Result(intent);
        } else if (1013 == requestCode) {
            return new GetCredentialsResult(intent);
        } else if (1014 == requestCode) {
            return new UserTicketResult(intent);
        } else if (1015 == requestCode) {
            return new Code1015Result();
        } else if (1009 == requestCode) {
            return new ResultIntent(intent);
        } else if (1016 == requestCode) {
            return new SignMethodSelectedResult(intent);
        } else {
            return new NoOpResult();
        }
    }

    public void setNext(ActivityResultHandler next) {
        this.next = next;
    }

    public Intent buildResultIntent() {
        Intent resultIntent = new Intent();
        Bundle resultExtras = new Bundle();
        // Each call builds a new Bundle, so the extras reflect the handler's fields at that
        // moment.
        putResultExtras(resultExtras);
        resultIntent.putExtras(resultExtras);
        return resultIntent;
    }

    private static class NoOpResult extends ActivityResultHandler {
        public NoOpResult() {
            super(1003);
        }

        @Override
        void putResultExtras(Bundle bundle) {
        }
    }
}
