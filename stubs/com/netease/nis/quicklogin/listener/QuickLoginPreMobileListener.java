// Stand-in for the vendor one-tap (carrier) login SDK (not on Maven Central): told the masked number the carrier gives, or why not.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String message);
}
