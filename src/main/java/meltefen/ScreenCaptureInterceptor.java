package meltefen;

import android.os.Build;

import com.netease.ccrecordlivesdk.R;

/**
 * Passes on API 21 and above, where screen capture is available. Below that it fails with a toast
 * and sets the abort flag.
 */
public class ScreenCaptureInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(Callback2 callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback.onCancel();
        } else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tip_screen_live_sdk_un_support), true, true);
        }
    }


    @Override
    public void remove() {

    }
}
