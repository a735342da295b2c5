/*
 * Base callbacks shared by the presenters' listeners: a message, loading start and dismissal.
 */
package com.netease.mpay.view.login;

public interface PresenterCallback {
    void onMessage(String msg);

    void onLoading();

    void onDismiss();
}
