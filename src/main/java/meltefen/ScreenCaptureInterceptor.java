package meltefen;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.netease.ccrecordlivesdk.R;

/**
 * On API 21 and above asks the player for the screen-capture grant (unless one is kept), and the
 * chain goes on once it is given. Below that it fails with a toast and sets the abort flag.
 */
public class ScreenCaptureInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(Callback2 callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The capture grant is asked from the setting screen, which hands the answer (request
            // code 1) to ScreenCaptureManager.
            ScreenCaptureManager manager = ScreenCaptureManager.INSTANCE;
            Activity activity = AppContextHolder.getCurrentActivity();
            if (manager.resultData != null || activity == null) {
                callback.onCancel();
                return;
            }
            manager.projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            manager.callback = new CaptureAuthorizationHandler(callback);
            ScreenRecordPermission.requesting = true;
            ScreenRecordPermission.checkEnabled = true;
            activity.startActivityForResult(manager.projectionManager.createScreenCaptureIntent(), 1);
        } else {
            callback.onResult(ResourceHelper.getString(R.string.ccrlsdk_tip_screen_live_sdk_un_support), true, true);
        }
    }


    @Override
    public void remove() {

    }
}
