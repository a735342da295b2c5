// Stand-in for the vendor one-tap (carrier) login SDK (not on Maven Central): told the carrier's login token, or why not.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String ydToken, String accessCode);

    void onGetTokenError(String ydToken, String message);
}
