/*
 * Hosts Android permission prompts in a full-screen activity that runs in one of two modes chosen
 * by an intent extra. In result mode, launchPermissionRequest stores a callback and a
 * PermissionChecker in static fields. The activity then shows an open-settings dialog or asks the
 * checker to open system settings, and on return it reports the checker's hasPermission result,
 * marks the floating-window check done in AppConfig and finishes. In check mode,
 * launchHashedPermissionRequest passes permission names and request codes, handleIntent builds a
 * PermissionRequest2, and onRequestPermissionsResult finds it through ResourceHelper and routes
 * the grant or denial through ResourceHelper notify methods. The check-mode finishing helpers post
 * a PermissionGrantedEvent and record per-permission outcomes in AppConfig.
 */
package com.netease.cc.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import meltefen.CcUtils;
import meltefen.CrashReporter;
import meltefen.DeviceInfo;
import meltefen.EffectDialog;
import meltefen.MultiRequestListener;
import meltefen.OpenLivePermissionCallback;
import meltefen.PermissionActivityClickListener;
import meltefen.PermissionCallback;
import meltefen.PermissionGrantedEvent;
import meltefen.PermissionIntentCallback;
import meltefen.PermissionIntentClickListener;
import meltefen.PermissionRequest2;
import meltefen.ResourceHelper;
import meltefen.PermissionChecker;
import meltefen.SingleRationaleCallback;
import meltefen.StringUtil;
import meltefen.ChainListener;
import meltefen.AppContextHolder;
import meltefen.ToastUtil2;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class PermissionActivity extends FragmentActivity {

    /**
     * Holds PERMISSION_RESULT or PERMISSION_CHECK once handleIntent has read the intent. It is -1
     * before that, or when the extra is missing, in which case the activity finishes.
     */
    int permissionType = -1;
    /**
     * -1 marks an intent without a hash, which makes check mode finish at once.
     */
    long reqHashCode = -1;
    String[] requestPermissions = null;
    int[] requestCodes = null;
    boolean permissionChecked = false;
    private Handler handler = new Handler();
    private Context context;
    private EffectDialog rationaleDialog;
    private EffectDialog deniedDialog;
    public EffectDialog openSettingsDialog;

    /**
     * Static so that launchPermissionRequest can hand them to the activity it starts. They must be
     * set before startActivity, and a second launch replaces the previous pair.
     */
    private static PermissionResultCallback resultCallback;
    private static PermissionChecker interpreter;

    private static final String REQUEST_CODE = "request_code";
    private static final String PERMISSION_TYPE = "permission_type";
    private static final String PERMISSION_STATUS = "permission_is_appstart";
    private static final String HASH_KEY = "req_hash_code";
    private static final String PERMISSIONS = "request_permissions";
    private static final int PERMISSION_RESULT = 0;
    private static final int PERMISSION_CHECK = 1;


    public PermissionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        // Empties the shared request table of every pending request, not only the ones this
        // instance made.
        PermissionRequest2.requests.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent read the new extras instead of the ones that first created
        // the activity; without it a reused activity would replay the old request.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen ends result mode; in check mode the activity result
        // is ignored.
        if (permissionType == PERMISSION_RESULT) {
            notifyCallbackAndFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // In result mode, any permission answer ends the flow. In check mode the request is looked
        // up by its request code, and only grantResults[0] decides the outcome, so in a
        // multi-permission request the first permission stands for all. An empty array, as after
        // an interrupted prompt, counts as denied.
        switch (permissionType) {
            case PERMISSION_RESULT:
                notifyCallbackAndFinish();
                break;
            case PERMISSION_CHECK:
                ChainListener listener = PermissionRequest2.requests.get(ResourceHelper.requestKey(PermissionActivity.this, requestCode));
                if (listener != null) {
                    PermissionRequest2 request = ((PermissionRequest2) listener);
                    // A request with a rationale callback gets the rationale variants of the
                    // notify methods. isAppStart chooses the app-start variant on grant only,
                    // because denial has a single path in each branch.
                    if (request.rationaleCallback != null) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (request.isAppStart) {
                                ResourceHelper.notifyRationaleAppStartGranted(listener);
                            } else {
                                ResourceHelper.notifyRationaleGranted(listener);
                            }
                        } else {
                            ResourceHelper.notifyRationaleDenied(listener);
                        }
                    } else {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (request.isAppStart) {
                                ResourceHelper.notifyAppStartGranted(listener);
                            } else {
                                ResourceHelper.notifyGranted(listener);

                            }
                        } else {
                            ResourceHelper.notifyDenied(listener);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /***
     * 申请临时权限Activity
     *
     * @param context       从哪个context启动
     * @param requestCode   发起权限请求时的code
     * @param callback      启动设置成功后的回调
     * @param interpreter   PermissionChecker，只负责告知app是否有悬浮窗权限，这个回调用来做敏感业务的处理
     */
    public static void launchPermissionRequest(Context context, int[] requestCode, PermissionResultCallback callback,
                                               PermissionChecker interpreter) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_RESULT);
        intent.putExtra(REQUEST_CODE, requestCode);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context; an Activity caller keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The static callback and checker are set before starting, because the activity reads them
        // in handleIntent and again on return.
        PermissionActivity.resultCallback = callback;
        PermissionActivity.interpreter = interpreter;
        context.startActivity(intent);
    }

    /***
     * 申请临时权限Activity
     *
     * @param context   从哪个context启动
     * @param reqHashCode 请求发起的hash值
     * @param permissions 权限组
     * @param reqCodes  权限Index
     */
    public static void launchHashedPermissionRequest(Context context, long reqHashCode, String[] permissions,
                                                     int[] reqCodes) {
        // Runtime permission prompts exist only from API 23 (M). On older versions the call does
        // nothing and no event is posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(HASH_KEY, reqHashCode);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_CHECK);
        // This launcher always passes false, so handleIntent takes the request path.
        intent.putExtra(PERMISSION_STATUS, false);
        intent.putExtra(PERMISSIONS, permissions);
        intent.putExtra(REQUEST_CODE, reqCodes);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void handleIntent() {
        // context holds this activity itself; notifyCallbackAndFinish and reportPermissionFailure
        // pass it on to the checker, the toast and the crash report.
        context = PermissionActivity.this;
        Intent intent = getIntent();
        if (intent != null) {
            permissionType = intent.getIntExtra(PERMISSION_TYPE, -1);
            switch (permissionType) {
                case PERMISSION_RESULT:
                    requestCodes = intent.getIntArrayExtra(REQUEST_CODE);
                    // With request codes, the user first sees the open-settings dialog for the
                    // first code. Without them, the checker opens system settings directly, and
                    // each failure kind is reported with its own code: 1 missing activity, 2
                    // illegal state, 3 anything else, 4 no checker.
                    if (requestCodes != null && requestCodes.length > 0) {
                        showOpenSettingsDialog(requestCodes[0], null);
                    } else {
                        if (interpreter != null) {
                            try {
                                interpreter.startPermissionSetting(PermissionActivity.this);
                            } catch (ActivityNotFoundException anfe) {
                                reportPermissionFailure(anfe, 1);
                            } catch (IllegalStateException ise) {
                                reportPermissionFailure(ise, 2);
                            } catch (Exception e) {
                                reportPermissionFailure(e, 3);
                            }
                        } else {
                            reportPermissionFailure(null, 4);
                        }
                    }
                    break;
                case PERMISSION_CHECK:
                    boolean isAppstart = intent.getBooleanExtra(PERMISSION_STATUS, false);
                    requestPermissions = intent.getStringArrayExtra(PERMISSIONS);
                    requestCodes = intent.getIntArrayExtra(REQUEST_CODE);
                    reqHashCode = intent.getLongExtra(HASH_KEY, -1);
                    // Example: two permission names with one request code fail the length check
                    // below and finish with a PermissionGrantedEvent. applyPermissionSuccess then
                    // records nothing, because the two lengths differ.
                    if (reqHashCode == -1) {
                        finishWithAppStartFlag(isAppstart);
                    } else if (requestPermissions == null || requestPermissions.length <= 0 ||
                            requestCodes == null || requestCodes.length <= 0 ||
                            requestPermissions.length != requestCodes.length) {
                        finishWithAppStartFlag(isAppstart);
                    } else {
                        // Dialogs left from an earlier intent are closed before a new request
                        // starts.
                        dismissDialogs();
                        if (!isAppstart) {
                            // Several permissions go through one request with a combined rationale
                            // callback and a MultiRequestListener. A single permission gets a
                            // single-permission rationale callback and no request listener. Both
                            // paths reset cancelCount and report through a
                            // PermissionIntentCallback.
                            if (requestPermissions.length > 1) {
                                PermissionRequest2 request =
                                        (PermissionRequest2) ResourceHelper.newRequest(PermissionActivity.this);
                                request.permissions = requestPermissions;
                                request.isAppStart = false;
                                request.requestCodes = requestCodes;
                                request.rationaleCallback = new PermissionCallback(PermissionActivity.this, requestPermissions);
                                request.requestListener = new MultiRequestListener(PermissionActivity.this);
                                request.cancelCount = 0;
                                request.resultCallback = new PermissionIntentCallback(PermissionActivity.this);
                                request.request();
                            } else {
                                String permission = requestPermissions[0];
                                int requestCode = requestCodes[0];
                                PermissionRequest2 request =
                                        (PermissionRequest2) ResourceHelper.newRequest(PermissionActivity.this);
                                request.permissions = new String[]{permission};
                                request.requestCodes = new int[]{requestCode};
                                request.rationaleCallback = new SingleRationaleCallback(PermissionActivity.this);
                                request.cancelCount = 0;
                                request.resultCallback = new PermissionIntentCallback(PermissionActivity.this);
                                request.request();
                            }
                        }
                    }
                    break;
                default:
                    // A missing or unknown type leaves nothing to do, so the activity closes.
                    finish();
                    break;
            }
        }
    }

    private void finishWithAppStartFlag(boolean isAppstart) {
        postResultAndFinish(isAppstart);
    }

    /**
     * resultCallback must be an OpenLivePermissionCallback, because it is cast to that type before
     * the checker's current permission state is reported. It is cleared so the same callback is
     * not called twice. The AppConfig flag is set even when no callback or checker was present.
     */
    private void notifyCallbackAndFinish() {
        if (resultCallback != null && interpreter != null) {
            ((OpenLivePermissionCallback) resultCallback).onPermissionResult(interpreter.hasPermission(context));
        }
        resultCallback = null;

        // 接口调用结束修改标记
        AppConfig.setHasCheckFloatWindowPermission(true);

        finish();
    }

    /**
     * Success path: posts the event, records true for every listed request code, then finishes.
     */
    public static void finishWithPermissionResult(PermissionActivity permissionActivity, boolean isTimeOut) {
        permissionActivity.postResult(isTimeOut, true);
        permissionActivity.applyPermissionSuccess(true);
        permissionActivity.finish();
    }

    private void postResult(boolean isTimeout, boolean isAppstart) {
        PermissionGrantedEvent event = new PermissionGrantedEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Requests one permission with directRequest set and no rationale or result callback attached;
     * a null or empty name does nothing.
     */
    public void requestPermissionFor(int requestCode, String permission) {
        if (StringUtil.isNotEmptyOrNull(permission)) {
            PermissionRequest2 request = (PermissionRequest2) ResourceHelper.newRequest(PermissionActivity.this);
            request.directRequest = true;
            request.permissions = new String[]{permission};
            request.requestCodes = new int[]{requestCode};
            request.request();
        }
    }

    private void showOpenSettingsDialog(int code, Intent intent) {
        if (this.openSettingsDialog == null) {
            this.openSettingsDialog = new EffectDialog(this);
        }
        // code indexes the permission-name array, so it must be a valid index into
        // array_permission. If the array cannot be loaded, the name falls back to an empty string
        // and the dialog still shows.
        int arrayPermission = R.array.array_permission;
        String[] permissionNameList = null;
        try {
            permissionNameList = AppContextHolder.getContext().getResources().getStringArray(arrayPermission);
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getStrArray(%d) id not found!", e, new Object[]{arrayPermission, true});
        } catch (Exception e) {
            CLog.e("AppResHelper", "getStrArray(%d) exception!", e, new Object[]{arrayPermission, true});
        }
        String permissionName = "";
        if (permissionNameList != null) {
            permissionName = permissionNameList[code];
        }
        CcUtils.showDialog(this.openSettingsDialog,
                ResourceHelper.getString(R.string.ccrlsdk_text_open_permission),
                ResourceHelper.getString(R.string.ccrlsdk_tips_6_0_not_requisite_permission_no_rationale, permissionName),
                ResourceHelper.getString(R.string.ccrlsdk_btn_permission_cancel),
                new PermissionActivityClickListener(this),
                ResourceHelper.getString(R.string.ccrlsdk_btn_to_open_permission),
                new PermissionIntentClickListener(this, intent),
                false);
        // Neither the back key nor a tap outside closes the dialog, so the user must pick cancel
        // or open settings.
        openSettingsDialog.setCancelable(false);
        openSettingsDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Instance fields, so a calendar read code and write code seen in the same call, or across
     * earlier calls on this activity, together trigger the calendar record.
     */
    boolean calendarReadRequested = false, calendarWriteRequested = false;

    /**
     * Maps each request code to its AppConfig flag, but only when names and codes have the same
     * length. Codes 0 to 4 each set one flag. Codes 5 and 6 set read and write markers, and the
     * calendar flag is written once both are set. Example: codes {5, 6} leave the flag untouched
     * at i = 0 and write it at i = 1; codes {6} alone write it only if 5 was seen earlier on this
     * instance. Unknown codes are skipped.
     */
    private void applyPermissionSuccess(boolean result) {
        if (requestPermissions != null &&
                requestCodes != null &&
                requestPermissions.length == requestCodes.length) {
            int requestCode;
            int length = requestCodes.length;
            for (int i = 0; i < length; i++) {
                requestCode = requestCodes[i];
                switch (requestCode) {
                    case 0:
                        AppConfig.setStoragePermissionsApplySuccess(result);
                        break;
                    case 1:
                        AppConfig.setLocationPermissionsApplySuccess(result);
                        break;
                    case 2:
                        AppConfig.setPhoneStatePermissionsApplySuccess(result);
                        break;
                    case 3:
                        AppConfig.setCameraPermissionsApplySuccess(result);
                        break;
                    case 4:
                        AppConfig.setMicPermissionsApplySuccess(result);
                        break;
                    // 日历读写两项都出现后才记录日历权限结果
                    case 5:
                        calendarReadRequested = true;
                        // The double negation means both markers are true.
                        if (!(!calendarReadRequested || !calendarWriteRequested)) {
                            AppConfig.setCalendarPermissionsApplySuccess(result);
                        }
                        break;
                    case 6:
                        calendarWriteRequested = true;
                        if (!(!calendarReadRequested || !calendarWriteRequested)) {
                            AppConfig.setCalendarPermissionsApplySuccess(result);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Failure path: posts the same event as on success, records false for the listed codes, then
     * finishes.
     */
    private void postResultAndFinish(boolean isTimeout) {
        PermissionGrantedEvent event = new PermissionGrantedEvent();
        EventBus.getDefault().post(event);
        applyPermissionSuccess(false);
        finish();
    }

    /**
     * Each dialog is dismissed and nulled, so showOpenSettingsDialog builds a new one next time.
     */
    private void dismissDialogs() {
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
        if (deniedDialog != null) {
            deniedDialog.dismiss();
            deniedDialog = null;
        }
        if (openSettingsDialog != null) {
            openSettingsDialog.dismiss();
            openSettingsDialog = null;
        }
    }

    public interface PermissionListener {
        void onCancel();
    }

    public interface PermissionResultCallback {
        void onPermissionResult(Boolean result);
    }

    /**
     * These static accessors let code outside the class reach this activity's private handler,
     * fields and methods, given an instance.
     */
    public static Handler getHandler(PermissionActivity activity) {
        return activity.handler;
    }

    public static void setPermissionChecked(PermissionActivity activity, boolean checked) {
        activity.permissionChecked = checked;
    }

    public static int getPermissionType(PermissionActivity activity) {
        return activity.permissionType;
    }

    public static void finishWithResult(PermissionActivity activity, boolean isAppstart) {
        activity.finishWithAppStartFlag(isAppstart);
    }

    public static void showOpenSettingsDialogFor(PermissionActivity activity, int code, Intent intent) {
        activity.showOpenSettingsDialog(code, intent);
    }

    /**
     * Records the failure, then ends result mode the same way as a normal return. With no
     * exception, the reported message says the checker was null, which matches error code 4. The
     * long toast asks the user to turn on the floating-window permission in system settings.
     */
    public void reportPermissionFailure(Exception exception, int errorCode) {
        String exceptionMessage = "PermissionActivity:PermissionRomInterpreterImpl is null";
        if (exception != null) {
            CLog.e("PermissionActivity", exception.toString());
            Log.e("PermissionUtil", "deviceName=" + DeviceInfo.getDeviceModel() + "deviceVersion=" + Build.VERSION.SDK_INT + "\n" + "exceptionMessage=" + exception.getMessage(), true);
            exceptionMessage = exception.getMessage();
        }
        ToastUtil2.showText(context, "请去系统设置中打开悬浮窗权限以获得良好的用户体验", Toast.LENGTH_LONG);
        CrashReporter.report(context, errorCode, exceptionMessage, DeviceInfo.getDeviceModel(), Build.VERSION.SDK_INT);
        // As in notifyCallbackAndFinish, a failure still calls the callback with the current
        // permission state and marks the check done. As there, resultCallback is cleared afterwards.
        if (resultCallback != null && interpreter != null) {
            ((OpenLivePermissionCallback) resultCallback).onPermissionResult(interpreter.hasPermission(context));
        }
        resultCallback = null;

        // 接口调用失败也修改标记
        AppConfig.setHasCheckFloatWindowPermission(true);

        finish();
    }
}
