/*
 * Checks for the floating-window permission before live streaming opens and reports through the
 * given Callback2. When CcUtils reports it missing, a finishing or destroyed current activity
 * cancels at once. Otherwise PermissionChecker checks again, and if that also fails, a dialog
 * explains the setting and offers to open it. Its dismiss and click listeners carry the cancel and
 * permission callbacks. If the second check passes, the permission callback gets true.
 * CcUtils.lastCrashTime is static state that spaces the dialogs out.
 */
package meltefen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;

/**
 * 检测悬浮窗权限
 */
public class FloatWindowPermissionInterceptor implements CallbackRegistry {

    @Override
    public void registerCallback(CallbackRegistry.Callback2 callback) {
        if(!CcUtils.checkPermissionGranted(AppContextHolder.getApplication()))
        {
            CLog.i("OpenLiveInterceptorChain","CheckPermissionInterceptor 没有权限，检查悬浮窗权限");
            Activity activity = AppContextHolder.getCurrentActivity();
            String messages = ResourceHelper.getString(R.string.ccrlsdk_toast_permission_float_window_setting_in_app, new Object[0]);
            String cancelText = ResourceHelper.getString(R.string.ccrlsdk_text_permssion_known, new Object[0]);
            OpenLivePermissionCallback openLivePermissionCallback = new OpenLivePermissionCallback(this, callback);
            PermissionCancelCallback permissionCancelCallback =new PermissionCancelCallback(this,callback);
            try{
                // instanceof is false for a null activity, so with no current activity this check
                // is skipped and the flow goes on to PermissionChecker.
                if (activity instanceof Activity && (activity.isFinishing() || activity.isDestroyed())) {
                    permissionCancelCallback.onCancel();
                    return;
                }

                PermissionChecker iPermissionChecker =  new PermissionChecker();
                boolean permission = iPermissionChecker.hasPermission(AppContextHolder.getApplication());
                if (!permission) {
                    Long currentTime = System.currentTimeMillis();
                    // skip showing the dialog again within 500 ms
                    if (currentTime - CcUtils.lastCrashTime > 500) {
                        final EffectDialog dialog = new EffectDialog(activity);
                        final PermissionDialogDismissListener dismissListener = new PermissionDialogDismissListener(permissionCancelCallback, dialog);
                        final PermissionClickListener clickListener = new PermissionClickListener(activity, openLivePermissionCallback, iPermissionChecker, dialog);
                        View customDialog = LayoutInflater.from(activity).inflate(R.layout.ccrlsdk_view_dialog_for_floatwindow, null, false);
                        TextView titleTV = customDialog.findViewById(R.id.text_dialog_title);
                        TextView messageTV = customDialog.findViewById(R.id.text_dialog_messages);
                        titleTV.setText("提示");
                        messageTV.setText(messages);
                        messageTV.setVisibility(View.VISIBLE);
                        // The final false is passed through to CcUtils with the two buttons: "去开启"
                        // goes to the click listener, and the cancel text to the dismiss listener.
                        CcUtils.showViewDialog(dialog, customDialog, cancelText, dismissListener, "去开启", clickListener, false);
                    }
                    // The time is stored even when the dialog was skipped. Calls arriving every
                    // 300 ms show it once and then keep suppressing it; a call 600 ms after the
                    // last one shows it again.
                    CcUtils.lastCrashTime = currentTime;
                    // The result is left to the dialog's listeners; when the dialog was skipped,
                    // this call reports nothing.
                    return;
                }
            }catch (Throwable e){
                // Any failure ends the check by cancelling the chain.
                Log.e("PermissionUtil", "checkWriteSettingPermission", e, false);
                permissionCancelCallback.onCancel();
                return;
            }
            // Reached only when the activity is usable and PermissionChecker reports the
            // permission as granted.
            openLivePermissionCallback.onPermissionResult(true);
        }
        else
        {
            CLog.i("OpenLiveInterceptorChain","CheckPermissionInterceptor 有悬浮窗权限，检查麦克风");
            callback.onCancel();
        }
    }

    @Override
    public void remove() {

    }
}
