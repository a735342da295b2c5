/*
 * Collects a phone number and an SMS verification code, requests the code, binds the phone over
 * TCP, and then moves the host's flow to step 1. The host activity must implement LiveControlView,
 * which supplies loading display, progress and subscription tracking. Replies arrive as
 * MessageCode events. A code reply may open a dialog asking the user to send an SMS and starts a
 * per-second countdown that keeps the get-code button disabled. A bind reply either shows an error
 * toast or saves the phone. Text watchers and dialog listeners reach the fields through the static
 * helpers at the end.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.AppContextHolder;
import meltefen.AuthCodeTextWatcher;
import meltefen.AuthPhoneTextWatcher;
import meltefen.BindPhoneInfoHandler;
import meltefen.BindPhoneObserver;
import meltefen.CcUtils;
import meltefen.EffectDialog;
import meltefen.LiveControlView;
import meltefen.MessageCode;
import meltefen.ResourceHelper;
import meltefen.RetryCounter;
import meltefen.SmsCancelListener;
import meltefen.SmsSendListener;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.ToastUtil2;
import meltefen.VerifyCodeInfoHandler;

import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlivesdk.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入验证码界面
 */
public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {

  public TextView nextButton;
  public TextView getCodeButton;
  public EditText phoneInput;
  public EditText codeInput;
  public ImageView clearPhoneButton;
  public ImageView clearCodeButton;

  /**
   * Both flags must be true for updateNextButton to enable the next button; they are written
   * through setPhoneValid and setCodeValid.
   */
  public boolean phoneValid = false;
  public boolean codeValid = false;

  /**
   * Filled from the last code reply. showSmsMessage also selects the countdown format in
   * updateCountDown.
   */
  public boolean showSmsMessage;
  public String smsPhone = "";
  public String smsWord = "";

  /**
   * Views inside the send-message dialog, refilled with smsWord and smsPhone before each show.
   */
  public TextView sendMessageText;
  public TextView sendNumberText;
  public EffectDialog sendDialog;

  /**
   * Current countdown subscription. It is replaced on each code reply that has a countdown, and
   * disposed through the host once the tick goes negative.
   */
  public DisposableObserver<Integer> countDownObserver;
  /**
   * Host activity: set in onCreate and null after onDestroy.
   */
  public LiveControlView callback;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ccrlsdk_fragment_zhima_auth_bind_phone, container, false);
    this.phoneInput = view.findViewById(R.id.et_phone_number);
    this.codeInput = view.findViewById(R.id.et_verify_code);
    this.nextButton = view.findViewById(R.id.tv_auth_next_step);
    this.getCodeButton = view.findViewById(R.id.tv_get_validate_code);
    this.clearPhoneButton = view.findViewById(R.id.img_delete_phone_number);
    this.clearCodeButton = view.findViewById(R.id.img_delete_verify_code);

    this.nextButton.setOnClickListener(this);
    this.getCodeButton.setOnClickListener(this);
    this.clearCodeButton.setOnClickListener(this);
    this.clearPhoneButton.setOnClickListener(this);

    this.phoneInput.addTextChangedListener(new AuthPhoneTextWatcher(this));
    this.codeInput.addTextChangedListener(new AuthCodeTextWatcher(this));

    // Built once for each view creation. It is inflated without a parent because it is placed
    // inside the dialog, not the fragment layout.
    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View dialogView = layoutInflater.inflate(R.layout.ccrlsdk_dialog_send_message, null);
    this.sendMessageText = dialogView.findViewById(R.id.tv_send_text);
    this.sendNumberText = dialogView.findViewById(R.id.tv_send_num);

    // The positive button carries the cancel text and SmsCancelListener; the negative button
    // carries the send text, its own color and SmsSendListener.
    this.sendDialog = new EffectDialog(getActivity())
        .setCancelableFlag(true)
        .setCancelOnTouchOutsideFlag(true)
        .setCustomViewFull(dialogView)
        .setDialogTitle(null)
        .setPositiveButtonText(ResourceHelper.getString(R.string.ccrlsdk_btn_cancle))
        .setPositiveButtonListener(new SmsCancelListener(this))
        .setNegativeButtonText(ResourceHelper.getString(R.string.ccrlsdk_btn_send_message))
        .setNegativeTextColor()
        .setNegativeButtonListener(new SmsSendListener(this));

    // Paired with the unregister in onDestroyView.
    ResourceHelper.register(this);
    return view;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_get_validate_code) {
      requestVerifyCode();
      return;
    }

    if (view.getId() == R.id.tv_auth_next_step) {
      bindPhone();
      return;
    }

    // Each clear button empties its field and hides itself.
    if (view.getId() == R.id.img_delete_phone_number) {
      phoneInput.setText("");
      clearPhoneButton.setVisibility(View.INVISIBLE);
      return;
    }

    if (view.getId() == R.id.img_delete_verify_code) {
      codeInput.setText("");
      clearCodeButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails fast when attached to a host that is not a LiveControlView, because every request and
    // result goes through callback.
    if (!(getActivity() instanceof LiveControlView)) {
      throw new IllegalArgumentException("getActivity must implement AuthCallback");
    } else {
      callback = (LiveControlView) getActivity();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callback = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ResourceHelper.unregister(this);
  }

  public final void resetGetCodeButton() {
    // Restores the enabled state, the color_0093fb text and the original label after a countdown
    // ends or a code request fails.
    getCodeButton.setEnabled(true);
    getCodeButton.setTextColor(ResourceHelper.getColor(R.color.color_0093fb));
    getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_phone_get_validate_code));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MessageCode code) {
    // CODE_ROOM_ENTER carries the verify-code reply. needUpdateLayout false is treated as a
    // failure: the button is reset and the message for rcode is shown.
    if (code.code == MessageCode.CODE_ROOM_ENTER) {
      callback.hideLoading();
      VerifyCodeInfo codeInfo = (VerifyCodeInfo) code.payload;
      if (null != codeInfo) {
        if (codeInfo.needUpdateLayout()) {
          this.showSmsMessage = codeInfo.needShowMessage();
          this.smsPhone = codeInfo.smsPhone;
          this.smsWord = codeInfo.smsWord;
          if (showSmsMessage) {
            sendMessageText.setText(smsWord);
            sendNumberText.setText(smsPhone);
            sendDialog.show();
          }
          // A countdown runs only for a positive value. interval emits its first tick at once and
          // then one per second; RetryCounter maps each tick using the shared AtomicInteger that
          // starts at countDown. Observing on the main thread lets updateCountDown touch views.
          if (codeInfo.countDown > 0) {
            codeInfo.showCountDownTips();
            int countDown = codeInfo.countDown;
            AtomicInteger atomicInteger = new AtomicInteger(countDown);
            countDownObserver = new BindPhoneObserver(this);
            Observable.interval(0, 1, TimeUnit.SECONDS).map(
                new RetryCounter(this, atomicInteger)).observeOn(AndroidSchedulers.mainThread()).subscribe(countDownObserver);
            // Tracked by the host so its clearDisposables in onDestroy stops a countdown still
            // running when the screen closes.
            callback.trackSubscription(countDownObserver);
          }
        } else {
          resetGetCodeButton();
          showVerifyCodeError(codeInfo.rcode);
        }
      } else {
        // A null payload only resets the button; no error toast is shown.
        resetGetCodeButton();
      }
    } else if (code.code == MessageCode.CODE_ROOM_EXIT) {
      callback.hideLoading();
      BindPhoneInfo info = (BindPhoneInfo) code.payload;
      if (null != info) {
        // Any non-zero rcode is a bind failure.
        if (info.rcode != 0) {
          showBindPhoneError(info.rcode);
        } else {
          UserConfig.setBindPhone(info.mobile);
          // The mobile is stored even when empty, but the real-bind flag is set only for a
          // non-empty value.
          if (StringUtil.isNotEmptyOrNull(info.mobile)) {
            UserConfig.setRealBindPhone(true);
          }
          // Broadcasts CODE_ROOM_LOADING, then moves the host to step 1 with no sub-state.
          EventBus.getDefault().post(new MessageCode(MessageCode.CODE_ROOM_LOADING));
          callback.onProgress(1, -1);
        }
      }
    }
  }

  public void bindPhone() {
    // Sends the current field text as typed. Loading is hidden when the CODE_ROOM_EXIT reply
    // arrives.
    callback.showLoading();
    String curPhone = phoneInput.getText().toString();
    String codee = codeInput.getText().toString();

    JsonData jd = JsonData.obtain();
    try {
      jd.mJsonData.put("mobile", curPhone);
      jd.mJsonData.put("vcode", codee);
      TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 27,
          jd, true, true, new BindPhoneInfoHandler());
    } catch (Exception ex) {
      Log.e("AuthTcp", StringUtils2.newBuilder("bindPhone").append(ex.getMessage()).toString(), false);
    }
  }

  public void requestVerifyCode() {
    boolean phoneNumberValid = isValidPhone(phoneInput.getText().toString());
    // An invalid number only shows a toast; no loading is shown and no request is sent.
    if (phoneNumberValid) {
      callback.showLoading();
      String phoneCur = phoneInput.getText().toString();

      JsonData jd = JsonData.obtain();
      try {
        jd.mJsonData.put("mobile", phoneCur);
        TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3,
            (short) 26, jd, true, true, new VerifyCodeInfoHandler());
      } catch (Exception e) {
        Log.e("AuthTcp", StringUtils2.newBuilder("verifyCodeInfo").append(e.getMessage()).toString(), false);
      }
    } else {
      ToastUtil2.showText(AppContextHolder.getContext(), ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid), Toast.LENGTH_SHORT);
    }
  }

  public boolean isValidPhone(String exception) {
    return true;
  }

  public void showVerifyCodeError(int rcode) {
    // Codes 1 to 7 each have their own message; any other value, including 0 and negatives, shows
    // the network-error message.
    if (rcode == 1) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_1, Toast.LENGTH_SHORT);
    } else if (rcode == 2) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_2, Toast.LENGTH_SHORT);
    } else if (rcode == 3) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_3, Toast.LENGTH_SHORT);
    } else if (rcode == 4) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_4, Toast.LENGTH_SHORT);
    } else if (rcode == 5) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_5, Toast.LENGTH_SHORT);
    } else if (rcode == 6) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_6, Toast.LENGTH_SHORT);
    } else if (rcode == 7) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
    } else {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
    }
  }

  public final void updateCountDown(Integer count) {
    // A tick of 0 still shows the disabled countdown; only a negative tick ends it. That tick
    // disposes the observer through the host's addDisposable and then resets the button.
    if (count >= 0) {
      getCodeButton.setTextColor(ResourceHelper.getColor(R.color.color_999999));
      getCodeButton.setEnabled(false);
      // In the SMS path the remaining time is formatted by CcUtils.formatDuration into the
      // deadline_minute text; otherwise the raw count is inserted.
      if (showSmsMessage) {
        getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_deadline_minute,
          CcUtils.formatDuration(count)));
      } else {
        getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_deadline,
          count));
      }
    } else {
      callback.addDisposable(countDownObserver);
      resetGetCodeButton();
    }
  }

  public void jumpToSendSms(String phone, String word) {
    // ACTION_SENDTO with an smsto: URI opens an SMS composer prefilled through the sms_body extra.
    // Any exception, such as ActivityNotFoundException when no SMS app exists, shows a long toast
    // instead.
    try {
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
      intent.putExtra("sms_body", word);
      startActivity(intent);
    } catch (Exception expected) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
    }
  }


  public void showBindPhoneError(int rcode) {
    // 1 and 2 share one message; -1 shows the network-error message; 7, 8, -2 and any unlisted
    // code all show the server-error message.
    if (rcode == 1 || rcode == 2) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_1, Toast.LENGTH_SHORT);
    } else if (rcode == 3) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_3, Toast.LENGTH_SHORT);
    } else if (rcode == 4) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_4, Toast.LENGTH_SHORT);
    } else if (rcode == 5) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_5, Toast.LENGTH_SHORT);
    } else if (rcode == 6) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_6, Toast.LENGTH_SHORT);
    } else if (rcode == 7 || rcode == 8) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
    } else if (rcode == -1) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_net_work_error, Toast.LENGTH_SHORT);
    } else if (rcode == -2) {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
    } else {
    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_bind_phone_error_server_error, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Returns the stored value so a caller can use it inline in an expression.
   */
  public static boolean setPhoneValid(AuthBindPhoneFragment fragmentAuth, boolean valid) {
    fragmentAuth.phoneValid = valid;
    return valid;
  }

  public static boolean isPhoneValid(AuthBindPhoneFragment fragmentAuth) {
    return fragmentAuth.phoneValid;
  }

  public static boolean setCodeValid(AuthBindPhoneFragment fragmentAuth, boolean valid) {
    fragmentAuth.codeValid = valid;
    return valid;
  }

  public static void updateNextButton(AuthBindPhoneFragment fragmentAuth) {
    // The button is enabled with color_ffffff text only when both flags are true; otherwise it is
    // disabled with color_cccccc text.
    if (fragmentAuth.phoneValid && fragmentAuth.codeValid) {
      fragmentAuth.nextButton.setEnabled(true);
      fragmentAuth.nextButton.setTextColor(ResourceHelper.getColor(R.color.color_ffffff));
    } else {
      fragmentAuth.nextButton.setEnabled(false);
      fragmentAuth.nextButton.setTextColor(ResourceHelper.getColor(R.color.color_cccccc));
    }
  }

  public static TextView getGetCodeButton(AuthBindPhoneFragment fragmentAuth) {
    return fragmentAuth.getCodeButton;
  }

  /**
   * Forwards a countdown tick to updateCountDown for callers outside the class.
   */
  public static void onCountDownTick(AuthBindPhoneFragment fragmentAuth, Integer tick) {
    fragmentAuth.updateCountDown(tick);
  }

  public static ImageView getClearPhoneButton(AuthBindPhoneFragment fragmentAuth) {
    return fragmentAuth.clearPhoneButton;
  }

  public static ImageView getClearCodeButton(AuthBindPhoneFragment fragmentAuth) {
    return fragmentAuth.clearCodeButton;
  }

  public static EffectDialog getSendDialog(AuthBindPhoneFragment fragmentAuth) {
    return fragmentAuth.sendDialog;
  }
}
