/*
 * Shows a confirmation dialog for a redirect result code and, when its right button is pressed,
 * unwinds the fragment stack back to the page that a subclass maps to that code. The constructor
 * registers this handler with the activity. The `fragments` stack must be supplied through
 * setFragments before a redirect can run. Popping is done on the main looper one step at a time,
 * so each back navigation can settle before the top of the stack is checked again.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;

import java.util.Stack;

public abstract class RedirectHandlerImpl implements RedirectHandler {

    private FragmentLayoutActivity activity;
    private Handler handler = new Handler(Looper.getMainLooper());
    private PopRunnable popRunnable;
    private Stack<Fragment> fragments;

    protected RedirectHandlerImpl(FragmentLayoutActivity activity) {
        this.activity = activity;
        this.activity.setFragments(this);
    }

    /**
     * Subclasses map a result code to the page class to return to. A null result makes the
     * redirect a no-op.
     */
    protected abstract Class getRedirectPageByCode(String resultCode);

    /**
     * The redirect is skipped when the target is null, when the stack is empty, when the target is
     * already on top, or when no fragment of that exact class is in the stack. Otherwise a pop
     * loop is scheduled. Example: with stack [A, B, C] and target A, the loop pops C, sees B,
     * retries, pops B, sees A and stops.
     */
    private <T extends FullSdkFragment> void redirect(Class<T> targetCls) {
        if (targetCls == null) {
            return;
        }

        Stack<Fragment> shadowStacks = fragments;

        if (shadowStacks.size() == 0) {
            return;
        }

        if (((Class<? extends Fragment>) targetCls).equals(shadowStacks.peek().getClass())) {
            return;
        }

        boolean contained = false;
        // `contained` is reassigned on each pass, so the break is what keeps a true match from
        // being overwritten.
        for (Fragment fragment : shadowStacks) {
            contained = fragment.getClass().equals(targetCls);
            if (contained) {
                break;
            }
        }
        if (!contained) {
            return;
        }

        // Drops any pending pop loop first, so two loops never pop toward different targets at
        // once.
        handler.removeCallbacks(popRunnable);
        popRunnable = new PopRunnable(targetCls);
        handler.post(popRunnable);
    }

    /**
     * Each run does one back navigation and then compares the new top of `fragments` with the
     * target. It reposts itself every 50 ms until they match.
     */
    private class PopRunnable implements Runnable {

        private Class target;

        PopRunnable(Class target) {
            this.target = target;
        }

        @Override
        public void run() {
            activity.back(null);
            if (!((Class<? extends Fragment>) target).equals(fragments.peek().getClass())) {
                handler.postDelayed(this, 50);
            }
        }
    }

    @Override
    public void handleRedirect(final String resultCode, String message) {
        TwoButtonMessageFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getRight() {
                // The right-button label depends on the result code. The click action is the same
                // for every code.
                if ("016073".equals(resultCode)) {
                    return activity.getString(R.string.epaysdk_change_card_tip);
                } else {
                    return activity.getString(R.string.epaysdk_modify_immediately);
                }
            }

            @Override
            public String getMsg() {
                return message;
            }

            @Override
            public void rightClick() {
                Class redirectClass = getRedirectPageByCode(resultCode);
                redirect(redirectClass);
            }
        });
        twoButtonMessageFragment.show(activity.getSupportFragmentManager(), "TwoButtonMessageFragment");
    }

    @Override
    public boolean isRedirectOccur(String code) {
        return ErrorConstant.REDIRECT_ERROR_SET.contains(code);
    }

    public void setFragments(Stack<Fragment> fragments) {
        this.fragments = fragments;
    }
}
