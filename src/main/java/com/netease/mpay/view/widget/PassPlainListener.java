/*
 * Reports a password's plain-text state; true means the password is shown.
 */
package com.netease.mpay.view.widget;

public interface PassPlainListener {
    public void onStateChanged(boolean passPlain);
}
