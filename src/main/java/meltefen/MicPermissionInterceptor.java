/*
 * Checks microphone permission before going live and reports the outcome to a Callback2. With
 * permission, it records success in AppConfig and calls onCancel. Without it, it either shows a
 * mic-in-use toast or launches a permission request, and in both cases calls onResult with a
 * message and false, true. remove does nothing.
 */
package meltefen;

import android.app.Application;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.permission.PermissionActivity;
import com.netease.ccrecordlivesdk.R;

/**
 * 麦克风权限检查拦截器
 */
public class MicPermissionInterceptor implements CallbackRegistry {

    @Override
    public void remove() {

    }

    @Override
    public void registerCallback(Callback2 callback) {
        boolean hasPermission = true;
        Application context = AppContextHolder.getApplication();
        // This object's hash code serves as the request id for the API 23+ permission request.
        long requestId = hashCode();
        if (!CcUtils.checkMicPermission(context)) {
            hasPermission = false;
        }
        if (!hasPermission) {
            // When GlobalState.counter equals GlobalState.level, the mic is treated as occupied
            // and only a toast is shown, with its own message on Flyme; no request is launched.
            if (GlobalState.counter == GlobalState.level) {
                CLog.i("checkMicPermission", "麦克风被占用");
                String tip;
                if (ResourceHelper.isFlyme()) {
                    tip = ResourceHelper.getString(R.string.ccrlsdk_handle_cant_use_mic_flyme, new Object[0]);
                } else {
                    tip = ResourceHelper.getString(R.string.ccrlsdk_handle_cant_use_mic, new Object[0]);
                }
                ToastUtil2.showText(context, tip, Toast.LENGTH_LONG);
            } else {
                //申请麦克风权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CLog.i("checkMicPermissionAndApply", "startActivityFor23");
                    PermissionActivity.launchHashedPermissionRequest(context, requestId, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{4});
                } else {
                    CLog.i("checkMicPermissionAndApply", "checkMicPermissionAndApply startActivityForOld");
                    PermissionActivity.launchPermissionRequest(context, new int[]{4}, null, new PermissionChecker());
                }
                hasPermission = false;
            }
        } else {
            CLog.i("checkMicPermissionAndApply", "setMicPermissionsApplySuccess true");
            AppConfig.setMicPermissionsApplySuccess(true);
        }
        // Success is reported through onCancel and failure through onResult.
        if (hasPermission) {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 有麦克风权限");
            callback.onCancel();
        } else {
            CLog.i("OpenLiveInterceptorChain", "CheckPermissionInterceptor 没有麦克风权限");
            callback.onResult("没有麦克风权限", false, true);
        }
    }
}
