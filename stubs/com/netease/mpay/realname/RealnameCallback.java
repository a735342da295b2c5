// Stand-in for the separate real-name SDK (the maker's, not shipped with the game; LoginManager looks for it by class and uses none without it): told how an age check or verification ended.
package com.netease.mpay.realname;

public interface RealnameCallback {
    void onAgeApiFinish(AgeResult result);

    void onVerifyApiFinish(VerifyResult result);
}
