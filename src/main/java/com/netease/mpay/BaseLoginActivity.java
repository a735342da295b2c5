package com.netease.mpay;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;

/**
 * Base of the login screens. A result that a started screen hands back comes to onResult, which
 * by default passes it on to whoever started this screen; back and exit cancel the screen.
 */
public abstract class BaseLoginActivity<T extends BaseIntentParams> extends BaseController2<T> {
    private int status;

    public BaseLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        if (result != null) {
            onResult(result);
        }
    }

    /**
     * A screen this one started has finished with the given result.
     */
    protected void onResult(ActivityResultHandler result) {
        finishWith(result);
    }

    protected void finishWith(ActivityResultHandler result) {
        if (params instanceof AuthCallbackIntent) {
            ((AuthCallbackIntent) params).dispatchResult(activity, result);
        } else {
            result.finishWithResult(activity);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        finishWith(new CancelResult());
        return true;
    }

    public void onExit() {
        onBackPressedHandled();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    /**
     * The screen came to the foreground (true) or left it (false).
     */
    public void onVisibilityChanged(boolean foreground) {
    }

    /**
     * The login step the screen is in: 0 waiting for the user, 4 logging in by itself.
     */
    protected void setStatus(int status) {
        this.status = status;
    }
}
