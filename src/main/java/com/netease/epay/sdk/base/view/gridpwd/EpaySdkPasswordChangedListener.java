package com.netease.epay.sdk.base.view.gridpwd;

/**
 * Told each time the grid password changes; complete once all its digits are in.
 */
public interface EpaySdkPasswordChangedListener {
    void onPwdChanged(boolean complete, String password);
}
