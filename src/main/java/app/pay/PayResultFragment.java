/*
 * Shows the payment-success screen from the response held statically in PayResultHolder.
 * onCreateView works out the amount actually paid by subtracting prepaid-card, red-packet,
 * promotion, bank-points and channel discounts from the order amount. It then shows or hides the
 * discount rows, the fingerprint-enable row and the password-free or auto-renewal status row. On a
 * first display it starts a PayResultPoller; a URL given to loadUrl is kept in static pendingUrl,
 * so a recreated view reloads that page instead of polling again. Cancelling and every button go
 * through dismissResult, which clears pendingUrl and the held response and hands a SUCCESS event
 * to the "pay" controller.
 */
package app.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.StrokeColorButton;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayResultFragment extends SdkFragment implements View.OnClickListener, IFullScreenFragment, FingerprintAuth.FingerprintListener {
    /**
     * Static, so the value is shared by all instances and outlives the fragment; only
     * dismissResult resets it.
     */
    private static String pendingUrl;//最近一次加载的页面地址，页面重建时直接复用
    private PayResultPoller resultPoller;
    private ViewStub webViewStub;
    private BaseWebView webView;
    private Hybrid hybrid;
    StrokeColorButton fingerprintButton;
    private String bizType = "normal";

    /**
     * The flag is stored under the key "isClose" and passed on to updateFingerprintButton, where
     * true makes the button enabled and clickable.
     */
    public static PayResultFragment newInstance(boolean isOpen) {
        Bundle args = new Bundle();
        args.putBoolean("isClose", isOpen);

        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * True gives an enabled button with no icon that starts fingerprint setup on click. False
     * gives a disabled grey button with the fingerprint icon and the text "已开启". The button is
     * only assigned when the finger row is shown, hence the null check.
     */
    public void updateFingerprintButton(boolean isOpen) {
        if (fingerprintButton == null) {
            return;
        }
        fingerprintButton.setEnabled(isOpen);
        if (isOpen) {
            fingerprintButton.setOnClickListener(this);
            fingerprintButton.setCompoundDrawables(null, null, null, null);
        } else {
            fingerprintButton.setOnClickListener(null);
            fingerprintButton.setBackgroundDrawable(fingerprintButton.getCustomDrawableAllRadius(0xffcccccc));
            fingerprintButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.epaysdk_fingerprint_st_on, 0, 0, 0);
            fingerprintButton.setCompoundDrawablePadding(UiUtil.dp2px(getActivity(), 2));
            fingerprintButton.setTextColor(0xff999999);
            fingerprintButton.setText("已开启");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissResult();
    }

    @Override
    public void onClick(View v) {
        // Resets bizType before tracking, so click events never carry a value set earlier through
        // setBizType.
        setBizType("normal");
        if (v.getId() == R.id.btnFinger) {
            // Starts fingerprint enrolment; its outcome comes back through onCallResult.
            FingerprintAuth.start((SdkActivity) getActivity());
            // 支付 - 支付成功页 - 指纹开通按钮点击事件
            trackPaySuccess(null, "open", "click", null);
        } else if (v.getId() == R.id.iv_frag_close_c) {
            // 支付 - 支付成功页 - 返回按钮点击事件
            trackPaySuccess(null, "back", "click", null);
            dismissResult();
        } else if (v.getId() == R.id.tv_finish) {
            // 支付 - 支付成功页 - 完成按钮点击事件
            trackPaySuccess(null, "finishButton", "click", null);
            dismissResult();
        } else {
            // Any other view that has this listener also closes the result screen.
            dismissResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back or an outside tap cancels the dialog, which reaches onCancel and then
        // dismissResult.
        setCancelable(true);
        // The "enter" event is sent once for each fragment creation, before any view exists.
        trackPaySuccess(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing arguments count as false, which leaves the fingerprint button disabled.
        final boolean isClose = bundle != null && bundle.getBoolean("isClose");
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_result, null);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        view.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);
        webViewStub = view.findViewById(R.id.stub_webview);
        // Without a held response the screen closes at once; the inflated view is still returned,
        // but none of its rows are filled.
        if (PayResultHolder.response == null) {
            dismissResult();
            return view;
        }
        TextView tvPayResultTip = view.findViewById(R.id.tvPayResultTip);
        if (tvPayResultTip != null) {
            // A pre-authorisation shows the "frozen" wording instead of "paid".
            String result = "preAuth".equals(BaseData.payType)
                    ? "冻结成功" : "支付成功";
            tvPayResultTip.setText(result);
        }

        // orderAmount is the base for the paid amount, while old, parsed from the same string, is
        // shown struck through when discounts apply.
        BigDecimal orderAmount = LogicUtil.getBigDecimalFromString(PayResultHolder.response.orderAmount);

        BigDecimal old = LogicUtil.getBigDecimalFromString(PayResultHolder.response.orderAmount);
        BigDecimal precardDeduction = LogicUtil.getBigDecimalFromString(PayResultHolder.response.precardDeductionAmount);
        BigDecimal hongbao = LogicUtil.getBigDecimalFromString(PayResultHolder.response.hongbaoAmount);
        BigDecimal promotion = LogicUtil.getBigDecimalFromString(PayResultHolder.response.promotionAmount);
        BigDecimal jifen;
        BankJifenDto jifenDto = PayResultHolder.response.bankJifenDto;
        if (jifenDto != null) {
            jifen = LogicUtil.getBigDecimalFromString(jifenDto.getDeductionAmount());
        } else {
            jifen = LogicUtil.getBigDecimalFromString("0.00");
        }

        // Stays zero unless the pay type is installment.
        BigDecimal unioinFee = BigDecimal.ZERO;

        // For installment payments only the channel discount applies; the other discounts are
        // zeroed, so they neither reduce the paid amount nor show their rows.
        if ("installment".equals(BaseData.payType)) {
            unioinFee = LogicUtil.getBigDecimalFromString(PayResultHolder.response.channelDiscountAmount);
            precardDeduction = BigDecimal.ZERO;
            hongbao = BigDecimal.ZERO;
            promotion = BigDecimal.ZERO;
            jifen = BigDecimal.ZERO;
        }

        // For example, an order of 100.00 with 10.00 prepaid card, 5.00 red packet, 0 promotion
        // and 2.00 points shows 83.00. An installment order of 100.00 with a 3.00 channel discount
        // shows 97.00.
        BigDecimal paid = orderAmount.subtract(precardDeduction).subtract(hongbao).subtract(promotion).subtract(jifen).subtract(unioinFee);
        ((TextView) view.findViewById(R.id.tv_pay_discount)).setText(paid.toString());

        if (old != null) {
            // compareTo ignores scale, so 100.0 against 100.00 counts as no discount and the old
            // amount is hidden.
            if (old.compareTo(paid) == 0) {
                view.findViewById(R.id.tv_amount_old).setVisibility(View.GONE);/*无折扣金额*/
            } else {/*有折扣金额*/
                ((TextView) view.findViewById(R.id.tv_amount_old)).setText("¥" + old.toString());
                ((TextView) view.findViewById(R.id.tv_amount_old)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // The discount block appears only when the summed discounts are above zero; a zero total
        // hides the whole block.
        if (precardDeduction.add(hongbao).add(promotion).add(jifen).add(unioinFee).compareTo(BigDecimal.ZERO) == 1) {
            //有折扣
            TextView tvPrecardDeduction = view.findViewById(R.id.tv_prepay_discount);
            // Above zero means the prepaid-card row keeps its layout visibility and gets the
            // amount.
            if (precardDeduction.compareTo(BigDecimal.ZERO) == 1) {
                //有预付卡抵扣
                tvPrecardDeduction.setText("-¥" + precardDeduction.toString());
                //仅有预付卡抵扣时，隐藏分割线
                if (hongbao.add(promotion).compareTo(BigDecimal.ZERO) == 0) {
                    // Only the prepaid divider is checked here, so it may be absent from the
                    // layout.
                    if (view.findViewById(R.id.v_divier) != null) {
                        view.findViewById(R.id.v_divier).setVisibility(View.GONE);
                    }
                }

            } else {
                //没有预付卡抵扣
                view.findViewById(R.id.rl_prepay).setVisibility(View.GONE);
                //没有预付卡抵扣时，隐藏分割线
                if (view.findViewById(R.id.v_divier) != null) {
                    view.findViewById(R.id.v_divier).setVisibility(View.GONE);
                }
            }
            // This row carries either the combined red-packet and promotion amount, or the
            // bank-points text.
            TextView tvYouhui = view.findViewById(R.id.tv_pay_youhui);

            // Red packet and promotion appear as one figure, for example 5.00 plus 3.00 shows
            // "-¥8.00".
            if (promotion.add(hongbao).compareTo(BigDecimal.ZERO) == 1) {
                tvYouhui.setText("-¥" + promotion.add(hongbao).toString());
            } else {

                // With no red packet or promotion, the row falls back to bank-points text, but
                // never for installment payments.
                BankJifenDto dto = PayResultHolder.response.bankJifenDto;
                if (dto != null && !"installment".equals(BaseData.payType)) {
                    // The text is filled with the grouped points amount, the bank nickname and the
                    // points deduction amount.
                    tvYouhui.setText(getString(R.string.epaysdk_pay_result_jifen_desp,
                            LogicUtil.getSplitNum(dto.getBankJifenAmount()),
                            PayResultHolder.response.bankJifenDto.getBankNickName(),
                            PayResultHolder.response.bankJifenDto.getDeductionAmount()));
                } else {
                    view.findViewById(R.id.rl_zhifu_youhui).setVisibility(View.GONE);
                }
            }

            // The channel discount row only appears for a positive installment discount.
            if (unioinFee.compareTo(BigDecimal.ZERO) > 0) {
                TextView tvUnionDiscount = view.findViewById(R.id.tv_union_discount);
                tvUnionDiscount.setText("-¥" + unioinFee.toString());
            } else {
                view.findViewById(R.id.rl_union_discount).setVisibility(View.GONE);
            }
        } else {
            //无折扣
            view.findViewById(R.id.llDiscount).setVisibility(View.GONE);
        }

        // The row is offered only when fingerprint pay is not yet on but can be switched on.
        if (!PayData.isOpenFingerprintPay && PayData.isCanSetFingerprintPay) {  //本次支付成功后开启指纹功能模式
            view.findViewById(R.id.finger).setVisibility(View.VISIBLE);
            fingerprintButton = view.findViewById(R.id.btnFinger);
            // The stored argument decides whether the button starts out clickable.
            updateFingerprintButton(isClose);
            // May also pop the biometric guide, depending on a flag in the response.
            showBiometricGuide();
        } else {
            view.findViewById(R.id.finger).setVisibility(View.GONE);
        }

        // An empty pendingUrl means no page has been loaded yet, so polling starts; otherwise the
        // last page is reloaded without polling.
        if (TextUtils.isEmpty(pendingUrl)) {
            resultPoller = new PayResultPoller(this);
            resultPoller.start();
        } else {
            loadUrl(pendingUrl);
        }

        // Must run before hideDividerIfBothVisible, which reads the visibility set here.
        showPasswordFreeStatus(view);

        hideDividerIfBothVisible(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent and emptied before destroy.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poller is stopped with the view, so a recreated view makes a fresh decision about
        // polling or reloading.
        if (resultPoller != null) {
            resultPoller.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // -1 is MATCH_PARENT, which makes the dialog window fill the screen.
            getDialog().getWindow().setLayout(-1, -1);
        }
    }

    /**
     * isFail only changes the message colour; otherwise the layout's own colour is kept.
     */
    public void showStatusRow(View view, int resTitle, String msg, boolean isFail) {
        ((TextView) view.findViewById(R.id.tv_pfp_title)).setText(resTitle);
        TextView tvMsg = view.findViewById(R.id.tv_pfp_status);
        if (isFail) {
            tvMsg.setTextColor(getResources().getColor(R.color.epaysdk_v2_button_bg));
        }
        tvMsg.setText(msg);
    }

    private void showPasswordFreeStatus(View view) {
        // When both messages exist, the password-free result wins and the auto-renewal one is not
        // shown, since the row holds one title and message.
        String passwordFreeMsg = PayResultHolder.response.getMeldaToStatus();
        String xufeiMsg = PayResultHolder.response.getAutoRenewalResult();

        if (TextUtils.isEmpty(passwordFreeMsg) && TextUtils.isEmpty(xufeiMsg)) {
            view.findViewById(R.id.rl_pfp_status).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.rl_pfp_status).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(passwordFreeMsg)) {
                showStatusRow(view, R.string.epaysdk_passwd_free_pay_open_result, passwordFreeMsg, PayResultHolder.response.isMeldaToOpenFail());
            } else {
                showStatusRow(view, R.string.epaysdk_auto_renewal_open_result, xufeiMsg, PayResultHolder.response.isAutoRenewalOpenFail());
            }
        }
    }

    private void hideDividerIfBothVisible(View view) {
        ViewGroup statusRow = view.findViewById(R.id.rl_pfp_status);
        ViewGroup fingerRow = view.findViewById(R.id.finger);
        if (statusRow.getVisibility() == View.VISIBLE && fingerRow.getVisibility() == View.VISIBLE) {
            // The bottom divider is removed from the status row, not just hidden, when the finger
            // row follows it.
            statusRow.removeView(statusRow.findViewById(R.id.divider_bottom));
        }
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stored before anything else, so a recreated fragment reloads this page instead of
        // polling.
        pendingUrl = url;

        // A ViewStub can be inflated only once, so later calls reuse the existing WebView; with no
        // stub and no WebView nothing loads.
        if (webView == null && webViewStub != null) {
            webView = (BaseWebView) webViewStub.inflate();
        }
        if (webView != null) {
            // A new Hybrid is made on each load; the chrome client below routes JS prompts and
            // progress to it.
            hybrid = new Hybrid();
            webView.setHyBridConfigs();
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsPrompt(WebView view, String url, String message,
                                          String defaultValue, JsPromptResult result) {
                    // A prompt the bridge handles returns true, which stops WebView's default
                    // prompt dialog.
                    if (hybrid != null && hybrid.handlePrompt(view, message, defaultValue, result)) {
                        return true;
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (hybrid != null) {
                        hybrid.initJSBridge(view, newProgress);
                    }
                }

            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel(); //证书校验失败时一律中止加载
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links with the epay163 prefix are swallowed, tel: links open an ACTION_VIEW
                    // intent, and everything else uses the default handling.
                    if (url.startsWith("epay163")) {
                        return true;
                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
            // Cookie name and value come from the top bus credentials and stay null when there is
            // no bus or no credentials.
            String cookieName = null, cookie = null;
            CustomerDataBus bus = ControllerRouter.getTopBus();
            if (bus != null && bus.userCredentials != null) {
                UserCredentialsInternal user = bus.userCredentials;
                cookieName = user.cookieType;
                cookie = user.cookie;
            }

            // Loads pendingUrl, which equals url by this point.
            webView.loadUrlWithCookie(pendingUrl, cookieName, cookie);

        }
    }

    private void showBiometricGuide() {
        if (PayResultHolder.response != null && PayResultHolder.response.shouldShowBiometricAuthPopGuide) {
            FingerprintGuideFragment.showIn((SdkActivity) getActivity());
        }
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * 支付成功页埋点数据上报
     *
     * @param clickType   传入点击名称
     * @param clickAction 传入点击行为
     * @param clickResult 传入点击结果
     */
    public void trackPaySuccess(String clickType, String clickAction, String clickResult, Map<String, String> extraParams) {

        // A supplied map is filled in place, so the caller's map gains these keys.
        Map<String, String> params = extraParams == null ? new HashMap<>() : extraParams;

        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("bizType", bizType);

        IPayChooser chooser = PayData.nowPayChooser;
        // Bank id, bank name and card type are only sent when the current chooser is a Card.
        if (chooser instanceof Card) {
            params.put("bankId", ((Card) chooser).bankId);
            params.put("bankName", ((Card) chooser).bankName);
            params.put("cardType", ((Card) chooser).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "paySuccess", clickType, clickAction, clickResult, params);
    }

    private void dismissResult() {
        // Cleared so the next result screen polls afresh instead of reloading this page.
        pendingUrl = null;

        BaseEvent result = new BaseEvent(ErrorConstant.SUCCESS, null, getActivity());

        // A non-empty auto-renewal result is returned to the controller as JSON in the event's
        // obj.
        if (PayResultHolder.response != null && !TextUtils.isEmpty(PayResultHolder.response.autoRenewalResult)) {
            JSONObject object = new JSONObject();
            LogicUtil.jsonPut(object, "autoRenewalResult", PayResultHolder.response.autoRenewalResult);
            result.obj = object;
        }
        // The response is cleared before the controller gets the event, so a later onCreateView
        // with no new response closes itself at once.
        PayResultHolder.response = null;

        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(result);
        }
    }

    @Override
    public void onCallResult(boolean result) {
        // The result goes straight into updateFingerprintButton, so true makes the button
        // clickable again.
        updateFingerprintButton(result);
        Map<String, String> params = new HashMap<>();
        params.put("result", result ? "FAILED" : "SUCCESS");
        trackPaySuccess(null, null, "callResult", params);
    }
}
