package com.netease.ccrlsdk.auth.zhimaauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import meltefen.AlipayInstallListener;
import meltefen.AuthResultCallbacks;
import meltefen.CcUtils;
import meltefen.AppContextHolder;
import meltefen.DefaultBundleParams;
import meltefen.DeviceInfo;
import meltefen.EffectDialog;
import meltefen.LiveControlView;
import meltefen.MessageCode;
import meltefen.PhoneBindHandler;
import meltefen.RealNameAuthStepController;
import meltefen.ResourceHelper;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.ToastUtil2;
import meltefen.ZhimaAuthCancelListener;
import meltefen.ZhimaCertifyResponseHandler;
import meltefen.ZhimaCertifyResultHandler;

import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.live.model.LiveChainEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 芝麻认证界面
 */
public class ZhimaAuthActivity extends BaseActivity implements LiveControlView {

  /**
   * Shared step controller. onCreate calls bindViews once with the starting step, and afterwards
   * onProgress and updateAuthStep move it with switchState(step, subState).
   */
  public RealNameAuthStepController authFlow = new RealNameAuthStepController();
  /**
   * Created lazily by trackSubscription, so it stays null until the first subscription is tracked;
   * every other use checks for null first.
   */
  public CompositeDisposable disposables;

  /**
   * Sub-state shown with step 3: 0 after a passed or wallet-synced result, 1 after a failed
   * result, 2 when the stored status is 1, and 3 when face detection failed too often. It stays -1
   * until one of these is set.
   */
  public int authState = -1;
  /**
   * Copied from the last result's failedTooMuch and also persisted through RealNameConfig; while
   * true, submitCertify shows sub-state 3 instead of sending a request.
   */
  public boolean needSetFaceTooMuch = false;
  public EffectDialog dialog;

  /**
   * Static, so these values outlive a single activity instance; both are reset to empty on success
   * and on failure.
   */
  public static String nameVerify = "";
  public static String idVerify = "";

  public static EffectDialog getDialog(ZhimaAuthActivity activity) {
    return activity.dialog;
  }

  @Override
  public void onProgress(int status, int phase) {
    this.authFlow.switchState(status, phase);
  }

  @Override
  public void trackSubscription(Disposable disposable) {
    // Lazily creates the container on first use.
    if (null == disposables) {
      this.disposables = new CompositeDisposable();
    }

    this.disposables.add(disposable);
  }

  @Override
  public void addDisposable(Disposable disposable) {
    if (null == disposable) {
      return;
    }

    // For a tracked disposable, CompositeDisposable.remove already disposes it. The explicit
    // dispose below also ends one that was never added, and disposing twice has no effect.
    if (null != this.disposables) {
      this.disposables.remove(disposable);
    }

    disposable.dispose();
  }

  public void clearDisposables() {
    // clear disposes every tracked subscription but keeps the container usable; onDestroy calls
    // this so a running countdown stops with the screen.
    if (null != this.disposables) {
      this.disposables.clear();
    }
  }

  @Override
  public void showLoading() {
    showProgressDialog("");
  }

  @Override
  public void hideLoading() {
    dismissLoadingDialog();
  }

  @Override
  public void showError(String name, String idNum) {
    // Only stores the values for a later submitCertify; nothing is displayed here.
    nameVerify = name;
    idVerify = idNum;
  }

  // 芝麻认证，发送到后台
  @Override
  public void submitCertify() {
    // Once the server has reported too many failures, the flow goes straight to sub-state 3 and no
    // request is sent.
    if (needSetFaceTooMuch) {
      authState = 3;
      onProgress(3, authState);
      return;
    }

    // The request is sent only when the ID passes isValidIdLength and the name is non-empty;
    // otherwise the method returns without showing loading.
    if (AuthFillInfoFragment.isValidIdLength((CharSequence) idVerify) && AuthFillInfoFragment.isNotEmpty(
        nameVerify)) {
      int uid = UserConfig.getUserIntUID();
      String nameStr = nameVerify;
      String idStr = idVerify;

      JsonData jd = JsonData.obtain();
      try {
        jd.mJsonData.put("uid", uid);
        jd.mJsonData.put("name", nameStr);
        jd.mJsonData.put("num", idStr);
        jd.mJsonData.put("from_app", CcUtils.getLiveSdkIntentScheme());
        jd.mJsonData.put("app_version", DeviceInfo.getVersionName(AppContextHolder.getContext()));
        CLog.i("TAG_REAL_NAME", "zhimaCertify:" + uid);
        TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316,
            (short) 2202, jd, true, true, new ZhimaCertifyResponseHandler());
      } catch (Exception e) {
        Log.e("AuthTcp", StringUtils2.newBuilder("zhimaCertify").append(e.getMessage()).toString(), false);
      }
      // Loading stays visible until one of the result branches of onEvent calls hideLoading.
      showLoading();
    }
  }

  @Override
  public void onAuthSuccess() {
    nameVerify = "";
    idVerify = "";

    // Result code 1001 tells the starting activity that certification succeeded; it must be set
    // before finish to reach the caller.
    setResult(1001);
    AuthResultCallbacks.resetCallbacks();
    // The stored success runnable runs if present and is then removed. finish removes both
    // callbacks again, so neither outlives this screen.
    Runnable successRun = AuthResultCallbacks.successCallback.get();
    if (null != successRun) {
      successRun.run();
    }
    AuthResultCallbacks.successCallback.remove();
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity authSuccessful!");
    finish();
  }

  @Override
  public void onFinish() {
    // Failure path: mirrors onAuthSuccess but sets no result and runs the failure runnable
    // instead.
    nameVerify = "";
    idVerify = "";

    AuthResultCallbacks.resetCallbacks();
    Runnable failedRun = AuthResultCallbacks.failureCallback.get();
    if (null != failedRun) {
      failedRun.run();
    }
    AuthResultCallbacks.failureCallback.remove();
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity authFailed!");
    finish();
  }

  @Override
  public void finish() {
    // Dismisses the install prompt so it does not outlive the window. Both callbacks are removed
    // after super.finish on every path that finishes, including back and external results.
    if (null != dialog) {
      dialog.dismiss();
    }
    super.finish();
    AuthResultCallbacks.successCallback.remove();
    AuthResultCallbacks.failureCallback.remove();
  }

  public final void showAuthSuccessAndFinish() {
    // Used when the stored status is already 2: shows the already-authenticated toast, then takes
    // the normal success path.
    CLog.w("TAG_REAL_NAME", "ZhimaAuthActivity onAuthHasSuccessAndFinish");
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_text_account_has_auth, Toast.LENGTH_SHORT);
    onAuthSuccess();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK closes the flow; any other result code leaves the current step open.
    if (Activity.RESULT_OK == resultCode) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Calling finish ensures the dialog is dismissed and the callbacks are cleared on back as
    // well.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ccrlsdk_activity_zhima_auth);
    ResourceHelper.register(this);
    showLoadingDialog("");

    int authStatus = RealNameConfig.getAuthStatus();
    // 2: already authenticated
    if (authStatus == 2) {
      showAuthSuccessAndFinish();
      return;
    }
    // Status 1 opens step 3 with sub-state 2. Like the other early returns, it skips the
    // phone-bind listener and the info fetches below.
    if (authStatus == 1) {
      authState = 2;
      this.authFlow.bindViews(this, 3, authState);
      return;
    }
    // This flag is written by the CODE_PAY branch of onEvent from the server's failedTooMuch.
    if (RealNameConfig.getFaceDetectTooMuch()) {
      authState = 3;
      this.authFlow.bindViews(this, 3, authState);
      return;
    }

    // no bound phone -> step 0, agreement not signed or outdated -> step 1, otherwise step 2
    int initialState = StringUtil.isNullOrEmpty(UserConfig.getBindPhone()) ?
        0 : (!CcUtils.isSignedForAgreement() || CcUtils.isUpgradeForAgreement())
            ? 1 : 2;

    // -1 means no sub-state. For example, a bound phone with a signed, current agreement starts at
    // 2, and a bound phone with an outdated agreement starts at 1.
    this.authFlow.bindViews(this, initialState, -1);
    // Registers for the phone-bind broadcast with a PhoneBindHandler holding this activity;
    // onDestroy cancels it together with all other TAG_REAL_NAME traffic.
    TcpHelper.getInstance().recvBroadcast("TAG_REAL_NAME", (short) 3,
        (short) 40, false, new PhoneBindHandler(this));

    CcUtils.fetchPhoneBindInfo(true);
    CcUtils.checkRealNameInfo();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity onDestroy!");
    ResourceHelper.unregister(this);
    clearDisposables();
    // Cancels every pending TCP request and broadcast registered under this tag, so replies cannot
    // reach a destroyed screen.
    TcpHelper.getInstance().cancel("TAG_REAL_NAME");
    // LiveChainEvent(3) is posted whenever the screen closes without status 2, whether by back,
    // failure or an outside finish.
    if (RealNameConfig.getAuthStatus() != 2) {
      EventBus.getDefault().post(new LiveChainEvent(3));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DefaultBundleParams defaultBundleParams) {
    finish();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity onNewIntent!");
    // The biz number is saved in the CODE_LOGIN branch before the external app opens. If it is
    // blank, no certify was started, so the method shows a failure toast and sends nothing.
    String bizNo = UserConfig.getZhiMaAuthBizNo();
    if (StringUtil.isBlankOrNull(bizNo)) {
      ToastUtil2.showText(AppContextHolder.getContext(), "芝麻认证失败", Toast.LENGTH_SHORT);
      return;
    }
    showLoading();
    int uid = UserConfig.getUserIntUID();
    JsonData jd = JsonData.obtain();
    try {
      jd.mJsonData.put("uid", uid);
      jd.mJsonData.put("biz_no", bizNo);
      jd.mJsonData.put("from_app", CcUtils.getLiveSdkIntentScheme());
      jd.mJsonData.put("app_version", DeviceInfo.getVersionName(AppContextHolder.getContext()));
      CLog.i("TAG_REAL_NAME", "zhimaCertifyResult:" + jd.mJsonData.toString());
      // Asks for the certify outcome under the same first id as submitCertify, with 2203 instead
      // of 2202.
      TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2203, jd,
          true, true, new ZhimaCertifyResultHandler());
    } catch (Exception e) {
      Log.e("AuthTcp", StringUtils2.newBuilder("zhimaCertifyResult").append(e.getMessage()).toString(), false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public static Intent buildIntent(Activity activity) {
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity buildIntent");
    return new Intent(activity, ZhimaAuthActivity.class);
  }

  public static Intent buildAuthResultIntent(Context context) {
    CLog.i("TAG_REAL_NAME", "ZhimaAuthActivity buildAuthResult");
    Intent intent = new Intent(context, ZhimaAuthActivity.class);
    // CLEAR_TOP together with SINGLE_TOP brings back the running instance and delivers the intent
    // to onNewIntent, so authFlow and the other fields keep their state.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MessageCode code) {
    CLog.i("TAG_REAL_NAME", StringUtils2.newBuilder("ZhimaAuthActivity onEvent:").append(code.code).toString());
    // CODE_DEFAULT finishes only when the stored status is already 2; otherwise it is ignored.
    if (code.code == MessageCode.CODE_DEFAULT) {
      boolean authHasSucceed = RealNameConfig.getAuthStatus() == 2;
      if (authHasSucceed) {
        showAuthSuccessAndFinish();
      }
      return;
    }
    if (code.code == MessageCode.CODE_PAY) {
      hideLoading();
      ZhimaAuthResult zhimaAuthResult = (ZhimaAuthResult) code.payload;
      // A null payload leaves all state unchanged, though loading has already been hidden.
      if (null == zhimaAuthResult) {
        return;
      }
      this.needSetFaceTooMuch = zhimaAuthResult.failedTooMuch;
      RealNameConfig.setFaceDetectTooMuch(needSetFaceTooMuch);
      // A pass stores status 2 and refreshes the real-name info. Either outcome is then shown as
      // step 3 with sub-state 0 or 1.
      if (zhimaAuthResult.passed) {
        authState = 0;
        RealNameConfig.setAuthStatus(2);
        CcUtils.requestRealNameInfo().subscribe();
      } else {
        authState = 1;
      }
      onProgress(3, authState);
      return;
    }
    if (code.code == MessageCode.CODE_LOGIN) {
      hideLoading();
      ZhimaVerifyInfo zhimaInfo = (ZhimaVerifyInfo) code.payload;
      if (null == zhimaInfo) {
        return;
      }
      // Saved before launching so onNewIntent can query the result when the flow returns here.
      UserConfig.setZhiMaAuthBizNo(zhimaInfo.biz_no);
      String anyString = zhimaInfo.appid;
      String authString = zhimaInfo.url;

      PackageManager packageManager = getPackageManager();
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("alipays://"));
      List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
          PackageManager.GET_SIGNATURES);
      boolean hasAlipay = (activities != null) && activities.size() > 0;

      if (hasAlipay) {
        Uri uri = Uri.parse(String.format("alipays://platformapi/startapp?appId=%s&url=%s", anyString, URLEncoder.encode(authString)));
        Intent intentAlipay = new Intent(Intent.ACTION_VIEW);
        intentAlipay.setData(uri);
        startActivity(intentAlipay);
      } else {
        // With no handler installed, a modal prompt opens that back and outside touches cannot
        // close. The positive button ("算了") cancels, and the negative button ("好的") starts the
        // install.
        if (null == dialog) {
          dialog = new EffectDialog(ZhimaAuthActivity.this);
        }
        dialog.setCancelableFlag(false).setCancelOnTouchOutsideFlag(false)
            .setDialogTitle(null).setMessage("是否下载并安装支付宝完成认证?").setPositiveButtonText("算了")
            .setPositiveButtonListener(new ZhimaAuthCancelListener(this))
            .setNegativeButtonText("好的").setNegativeButtonListener(new AlipayInstallListener(this));
        dialog.show();
      }
      return;
    }
    if (code.code == MessageCode.CODE_LOGOUT) {
      hideLoading();
      String errorStr = (String) code.payload;
      if (null != errorStr) {
        ToastUtil2.showText(AppContextHolder.getContext(), errorStr, Toast.LENGTH_SHORT);
      }
      return;
    }
    // CODE_ERROR_A is handled like a pass: the wallet auth data is removed, status 2 is stored,
    // and sub-state 0 is shown.
    if (code.code == MessageCode.CODE_ERROR_A) {
      hideLoading();
      authState = 0;
      RealNameConfig.removeAuthWalletData();
      RealNameConfig.setAuthStatus(2);
      CcUtils.requestRealNameInfo().subscribe();
      onProgress(3, authState);
      return;
    }
    // CODE_ERROR_B only shows a toast; the step and status stay as they were.
    if (code.code == MessageCode.CODE_ERROR_B) {
      hideLoading();
      String exception = ResourceHelper.getString(R.string.ccrlsdk_text_sync_wallet_real_name_error);
      ToastUtil2.showText(this, exception, Toast.LENGTH_SHORT);
      return;
    }
  }

  public static void updateAuthStep(ZhimaAuthActivity activity, boolean success) {
    // Uses the same rule as onCreate's starting step. On success it goes to step 2 when the
    // agreement is signed and current, otherwise step 1; on failure it goes back to step 0, the
    // phone step.
    activity.hideLoading();
    if (success) {
      if (CcUtils.isSignedForAgreement() && !CcUtils.isUpgradeForAgreement()) {
        activity.authFlow.switchState(2, -1);
      } else {
        activity.authFlow.switchState(1, -1);
      }
    } else {
      activity.authFlow.switchState(0, -1);
    }
  }
}
