// Stand-in for the separate real-name SDK (the maker's, not shipped with the game; LoginManager looks for it by class and uses none without it): age check and verification.
package com.netease.mpay.realname;

import android.app.Activity;

public interface RealnameApi {
    void detectAge(Activity activity, String token, RealnameCallback callback);

    void verify(Activity activity, String verifyData, RealnameCallback callback);
}
