// Stand-in for the separate real-name SDK (the maker's, not shipped with the game; LoginManager looks for it by class and uses none without it): without the SDK's pages on the device it checks
// nothing: an age check answers that the device is not supported and a verification that none was made.
package com.netease.mpay.realname;

import android.app.Activity;

public class RealnameBuilder {
    public RealnameBuilder(String appId, String channel, String brand) {
    }

    public RealnameApi getApi() {
        return new RealnameApi() {
            @Override
            public void detectAge(Activity activity, String token, RealnameCallback callback) {
                callback.onAgeApiFinish(new AgeResult(AgeResult.RESULT_DEVICE_NOT_SUPPORT, null, "real-name SDK not present"));
            }

            @Override
            public void verify(Activity activity, String verifyData, RealnameCallback callback) {
                callback.onVerifyApiFinish(new VerifyResult(-2));
            }
        };
    }
}
