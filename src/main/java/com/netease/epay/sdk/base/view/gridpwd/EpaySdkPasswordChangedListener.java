package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Told each time the grid password changes; complete once all its digits are in. riskInput hears
 * of each key typed or deleted (for the risk check of how the password was entered).
 */
public abstract class EpaySdkPasswordChangedListener {
    public abstract void onPwdChanged(boolean complete, String password);

    public void riskInput(boolean isDel) {
    }
}
