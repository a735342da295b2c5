/*
 * Declares one method per bridge call a page can make, with arguments already converted to int,
 * boolean or String. Most calls take at most one String, and onQrcodeLogin takes two.
 */
package com.netease.mpay.widget.webview.js;

/**
 * Calls a page makes through the injected bridge script, handed on to the screen.
 */
public interface InjectedJsExternalInterface {
    void onPayFinished(int resultCode);

    void onPayRedirect(int sourceType);

    void onLogout(String username);

    void onUserLogin(String jsonData);

    void onUserLogout();

    void setBackButton(boolean visible);

    void onQrcodeLogin(String uuid, String randomCode);

    void onReady();

    void closeWindow();

    void onSignOneStepPay(String jsonData);

    void changeNavigationTitle(String title);

    void saveToClipboard(String content);

    void toast(String text);

    void alert(String message);

    void saveImage(String content);

    void onMobileChanged(String jsonData);

    void onMobileBindRelatedAccount(String jsonData);

    /**
     * Two overloads, so the call can arrive with or without its data.
     */
    void onVerifyRelatedMobile();

    void onVerifyRelatedMobile(String jsonData);

    void onUrsMobileLogin(String jsonData);

    void jumpToMobileChangePage();

    void onTokenRefresh(String jsonData);

    void onError(int errCode);

    void onRealnameVerify(String jsonData);

    void onGLFaceDetect(String jsonData);

    void onYiDunAliveDetect(String jsonData);

    void onVerify(String jsonData);

    void onVerifyFailure(String jsonData);
}
