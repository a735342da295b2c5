package com.netease.cc.newlive;

/**
 * auto focus callback
 *
 */
public interface MLiveCCAutoFocusCallback {

    /**
     * on auto focus event callback
     *
     * @param isAutoFocused true if focusing succeeded
     */
    void onAutoFocused(boolean isAutoFocused);
}
