/*
 * Shared base for the pay verification pages: it fills the title bar, the amount and discount
 * table and an advertisement banner, turns clicks into calls on a PayFragmentCallback, and sends
 * analytics events. onAttach creates the callback as a PayPresenterImpl, which bindTitleBar,
 * forwardJsonData, onClick and onCloseRequested then call. bindTitleBar also looks up the banner
 * views that showAdvertisement and setMarketData depend on, and market data arriving before then
 * is held in a field and shown from onViewCreated. On every resume the page checks that a pay
 * method is shown and ends the whole pay flow if not.
 */
package app.pay;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the pay verification pages.
 */

abstract public class BasePayFragment extends SdkFragment implements View.OnClickListener, Checkable {

    /**
     * Set by bindTitleBar only when the layout has btn_done; setDoneEnabled does nothing while it
     * is null.
     */
    Button doneButton;
    /**
     * Verification kind; bindTitleBar maps 1 to 6 to a page title and verifyNameType maps 1 to 4
     * to a tracking name, other values getting the default title and an empty name.
     */
    public int payType;
    /**
     * Created in onAttach; onClick, bindTitleBar and forwardJsonData upload a Sentry code and show
     * an error toast when it is null.
     */
    private PayFragmentCallback callback;

    /**
     * Banner container set in bindTitleBar and cleared in onDestroyView; showAdvertisement and
     * setMarketData use it to tell whether the banner can be drawn now.
     */
    private ViewGroup adContainer;
    private View moreIcon;
    private TextView descText;
    /**
     * Market data kept until the banner views exist; onViewCreated replaces it with the
     * PayingActivity entry under key 2 when hosted there.
     */
    private MarketData marketData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = new PayPresenterImpl(this);
    }

    @Override
    public void onClick(View v) {
        // Without a callback no click is handled at all.
        if (null == callback) {
            ExceptionUtil.uploadSentry("EP1939_P");
            ToastUtil.show(getActivity(), "出错了");
            return;
        }
        if (v.getId() == R.id.ll_paymethod) {
            Map<String, String> map = new HashMap<>();
            // The current pay method's title is added to the event only when a chooser is set.
            if (PayData.nowPayChooser != null) {
                map.put("resourceBitText", PayData.nowPayChooser.getTitle());
            }
            trackCashierEvent("switchPayMethod", "otherPayMethod", "click", map);
            callback.onPayMethodClick();
        } else if (v.getId() == R.id.btn_done) {
            trackCashierEvent(null, "verifyNameInput", "finish", null);
            onPaymentDone();

        } else if (v.getId() == R.id.tvDiscountDetail) {
            // The discount detail event is tracked only on the short password page, but the
            // callback runs for every page.
            if (this instanceof PayPasswordFragment) {
                DATrackUtil.trackEvent("checkPreferentialDetail", "pay", "payInfo", null);
            }
            callback.onDiscountClick();
        } else if (v.getId() == R.id.tvUnionDiscountDetail) {
            LogicUtil.showFragmentInActivity(new UnionDiscountFragment(), getActivity());
        } else if (v.getId() == R.id.tvPrepayDetail) {
            LogicUtil.showFragmentInActivity(new PrepayFragment(), getActivity());
        } else if (v.getId() == R.id.tv_switch_account_arrow) {
            // The switch account arrow, made clickable in bindPayTableConfig only when the account
            // can be switched, leads to callback.onConfirm.
            callback.onConfirm();
        }
    }

    /**
     * Empty hook run after the done click is tracked, so the done button does nothing more unless
     * a subclass overrides it.
     */
    void onPaymentDone() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only adContainer is cleared; as the guard in showAdvertisement and setMarketData, this
        // makes later market data be stored instead of drawn into the destroyed view.
        adContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to a page whose pay method text is empty ends the pay
        // flow.
        checkPayMethodSelected();
    }

    public void setMarketData(MarketData marketData) {
        // With the banner present the data is shown at once and not stored; otherwise it waits in
        // marketData for onViewCreated.
        if (adContainer != null) {
            showAdvertisement(marketData);
        } else {
            this.marketData = marketData;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTitleBar title = view.findViewById(R.id.ftb);
        if (title != null) {
            title.setHelpShow(true);
        }
        if (getActivity() instanceof PayingActivity) {
            // Inside PayingActivity the entry under key 2 overrides any data stored earlier by
            // setMarketData, even when that entry is null.
            marketData = ((PayingActivity) getActivity()).markets.get("2");
        }
        if (marketData != null) {
            // showAdvertisement returns early until bindTitleBar has set adContainer, so in that
            // case the data only stays in the field.
            showAdvertisement(marketData);
        }
        // Every page view sends an enter event with no item or module.
        trackCashierEvent(null, null, "enter", null);
    }

    private void showAdvertisement(MarketData marketData) {
        if (null == adContainer) {
            return;
        }
        // A missing title hides the banner; only a non-empty description adds the more icon and
        // the click that opens a detail page.
        if (marketData == null || TextUtils.isEmpty(marketData.title)) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            descText.setText(marketData.title);
            if (TextUtils.isEmpty(marketData.desc)) {
                moreIcon.setVisibility(View.GONE);
            } else {
                moreIcon.setVisibility(View.VISIBLE);
                adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail page shows marketData.desc under a fixed title and is added
                        // with showFragmentKeepAll, tagged with its class name.
                        TitleMessageFragment fragment = new TitleMessageFragment.Builder()
                                .setTitle("活动详情").setMsg(marketData.desc).build();
                        LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), getActivity());
                    }
                });
            }
        }
    }

    void bindTitleBar(View view) {
        String pageTitle;
        // Types 1, 2 and any unknown value share the password title; 3 asks for the SMS code, and
        // 4 to 6 each have their own fixed title.
        switch (payType) {
            case 1:
                pageTitle = "请输入支付密码";
                break;
            case 2:
                pageTitle = "请输入支付密码";
                break;
            case 3:
                pageTitle = "请输入短信验证码";
                break;
            case 4:
                pageTitle = "网易支付";
                break;
            case 5:
                pageTitle = "确认支付";
                break;
            case 6:
                pageTitle = "信用付";
                break;
            default:
                pageTitle = "请输入支付密码";
        }
        FragmentTitleBar title = view.findViewById(R.id.ftb);
        title.setTitle(pageTitle);
        title.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onCloseRequested, the same path check uses.
                onCloseRequested();
            }
        });

        ImageView ivIcon = view.findViewById(R.id.ivIcon);
        // The icon is loaded only when the layout uses a NetLoadImageView and a chooser is set,
        // with the chooser's default resource given before its URL.
        if (ivIcon instanceof NetLoadImageView) {
            NetLoadImageView netIcon = (NetLoadImageView) ivIcon;
            if (null != PayData.nowPayChooser) {
                netIcon.defaultRes(PayData.nowPayChooser.getIconDefaultRes());
                netIcon.setImageUrl(PayData.nowPayChooser.getIconUrl());
            }
        }
        View btnDone;
        // Pages without btn_done leave doneButton unset; when present, its clicks come back to
        // onClick and its label is fixed to the pay text.
        if ((btnDone = view.findViewById(R.id.btn_done)) != null) {
            doneButton = (Button) btnDone;
            doneButton.setOnClickListener(this);
            doneButton.setText("付款");
        }

        // These lookups give showAdvertisement its views, so market data can only be drawn after
        // this method has run.
        adContainer = view.findViewById(R.id.llAdvertisement);
        descText = view.findViewById(R.id.tvDesc);
        moreIcon = view.findViewById(R.id.iv_more);

        // The callback binds its own views last, after the shared views here are set up.
        if (null != callback) {
            callback.bindViews(view);
        } else {
            ExceptionUtil.uploadSentry("EP1938_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    public void forwardJsonData(JSONObject data) {
        // Response data is passed to the callback; without one a Sentry code is uploaded and a
        // toast shown.
        if (null != callback) {
            callback.onDataReady(data);
        } else {
            ExceptionUtil.uploadSentry("EP1940_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * Enables or disables the button as asked. A null argument leaves it enabled.
     */
    public void setDoneEnabled(Boolean isEnabled) {
        if (null != doneButton) {
            doneButton.setEnabled(!Boolean.FALSE.equals(isEnabled));
        }
    }

    public void bindPayTableConfig(View root, final PayTableShowConfig config) {
        final View rlOrder = root.findViewById(R.id.rlOrderContainer);
        final View rlPrepay = root.findViewById(R.id.rlPrepayContainer);


        final TextView tvOrderAmount = root.findViewById(R.id.tv_original_amount);
        final TextView tvDiscount = root.findViewById(R.id.tvDiscount);
        final TextView tvPrepayAmount = root.findViewById(R.id.tvPrepayAmount);
        final View selectIcon = root.findViewById(R.id.iv_paymethod_selector);

        final View rlSwitchAc = root.findViewById(R.id.rl_switch_ac);
        final View rlInstallment = root.findViewById(R.id.rl_pay_installment);
        final TextView tvInstallmentInfo = root.findViewById(R.id.tv_pay_installment_info);
        final ImageView ivInstallmentTips = root.findViewById(R.id.iv_pay_installment_tips);


        final TextView tvNeedPayAmount = root.findViewById(R.id.tv_paymethod_order_amount);
        SpannableString amount;
        // E-bank pages show the order amount, every other page the real pay amount.
        if (this instanceof EbankFragment) {
            amount = new SpannableString("¥ " + config.orderAmount);
        } else {
            amount = new SpannableString("¥ " + config.realPayAmount);
        }
        // The span ranges rely on the two-character prefix "¥ ": for "¥ 12.50" characters 0 to 1
        // get 22dp and 2 to 6 get 40dp, the true flag making the sizes dip values.
        amount.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置符号大小
        amount.setSpan(new AbsoluteSizeSpan(40, true), 2, amount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvNeedPayAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvNeedPayAmount.setText(amount);

        if (config.showOrderAmount) {

            rlOrder.setVisibility(View.VISIBLE);
            tvOrderAmount.setText("¥" + config.orderAmount);
        } else {
            rlOrder.setVisibility(View.GONE);
        }
        // The color is set before setDiscountText, so a zero discount ends up with the no-discount
        // text and color instead.
        if (config.showDiscount) {
            root.findViewById(R.id.tvDiscountDetail).setOnClickListener(this);
            tvDiscount.setTextColor(config.discountColor);
            setDiscountText(tvDiscount, config.discountDesc);
        } else {
            View rlDiscount = root.findViewById(R.id.rlDiscountContainer);
            rlDiscount.setVisibility(View.GONE);
        }

        if (config.showPrePay) {
            rlPrepay.setVisibility(View.VISIBLE);
            // The prepay text is built from a string resource with prePayAmount's string form and
            // then goes through setDiscountText like the other discounts.
            setDiscountText(tvPrepayAmount, getString(R.string.epaysdk_momey_discount, config.prePayAmount.toString()));
            root.findViewById(R.id.tvPrepayDetail).setOnClickListener(this);
        } else {
            rlPrepay.setVisibility(View.GONE);
            // With prepay hidden, the detail listener is cleared so the hidden link opens nothing.
            root.findViewById(R.id.tvPrepayDetail).setOnClickListener(null);
        }

        ((TextView) UiUtil.findById(root, R.id.tv_paymethod)).setText(config.bankCardDesc);

        // The card label is only shown and filled here; an empty label leaves the view as the
        // layout set it.
        if (!TextUtils.isEmpty(config.ebankCardLabel)) {
            TextView tvCardLabel = (TextView) UiUtil.findById(root, R.id.tvLabel);
            tvCardLabel.setVisibility(View.VISIBLE);
            tvCardLabel.setText(config.ebankCardLabel);
        }

        // Only a visible selector makes the pay method row clickable, sending clicks through
        // onClick to callback.onPayMethodClick.
        if (config.showPaySelectorVisible) {
            root.findViewById(R.id.ll_paymethod).setOnClickListener(this);
            selectIcon.setVisibility(View.VISIBLE);

        } else {
            selectIcon.setVisibility(View.GONE);
        }

        // The account row needs both the config flag and the URS login protection switch in
        // DependencyGovernConfig being off.
        if (config.showSwitchAccount && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            rlSwitchAc.setVisibility(View.VISIBLE);
            TextView tvCurrentAc = root.findViewById(R.id.tv_current_account);
            TextView tvSwitchAcTips = root.findViewById(R.id.tv_switch_account_tips);
            TextView tvSwitchArrow = root.findViewById(R.id.tv_switch_account_arrow);
            tvCurrentAc.setText(config.currentAccount);
            if (TextUtils.isEmpty(config.switchAccountDesc)) {
                tvSwitchAcTips.setVisibility(View.GONE);
            } else {
                tvSwitchAcTips.setText(config.switchAccountDesc);
            }
            // The arrow is clickable and shown only when the account can be switched; otherwise
            // just the current account and tips appear.
            if (config.canSwitchAccount) {
                tvSwitchArrow.setOnClickListener(this);
                tvSwitchArrow.setText(config.switchAccountArrowRes);
                tvSwitchArrow.setVisibility(View.VISIBLE);
            } else {
                tvSwitchArrow.setVisibility(View.GONE);
            }
        } else {
            rlSwitchAc.setVisibility(View.GONE);
        }

        if (config.showInstallmentInfo) {
            rlInstallment.setVisibility(View.VISIBLE);
            tvInstallmentInfo.setText(config.installmentInfo);
            // The tips icon opens installment details only when there is detail text; the detail's
            // done button returns to the pay page when the host is a PayingActivity.
            ivInstallmentTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //to 分期详情页
                    if (!TextUtils.isEmpty(config.installmentDetail)) {
                        // The activity is read at click time and captured for the done callback.
                        final FragmentActivity activity = getActivity();
                        LogicUtil.showFragmentWithHide(new TitleMessageFragment.Builder()
                                .setMsg(config.installmentDetail).setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                                    @Override
                                    public void doneClick() {
                                        if (activity instanceof PayingActivity) {
                                            ((PayingActivity) activity).showPayPage();
                                        }
                                    }
                                }).build(), activity, false);
                    }
                }
            });
            // The agreement link is bound only while installment info is shown.
            bindInstallmentAgreement(root, config);
        } else {
            rlInstallment.setVisibility(View.GONE);
        }


        // Union discount detail clicks open UnionDiscountFragment through onClick; without the
        // flag the whole row is hidden.
        if (config.showUnionDiscount) {
            root.findViewById(R.id.tvUnionDiscountDetail).setOnClickListener(this);
            setDiscountText((TextView) root.findViewById(R.id.tvUnionDiscount), config.unionDiscountDesc);
        } else {
            View rlUnionDiscount = root.findViewById(R.id.rlUnionDiscountContainer);
            rlUnionDiscount.setVisibility(View.GONE);
        }
    }

    private static void bindInstallmentAgreement(final View root, final PayTableShowConfig config) {
        TextView tvAgreement = root.findViewById(R.id.tv_pay_installment_agreement);
        // An empty agreement URL hides the link; the listener is still set and passes the URL to
        // WebViewActivity.
        tvAgreement.setVisibility(TextUtils.isEmpty(config.agreementUrl) ? View.GONE : View.VISIBLE);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(root.getContext(), config.agreementUrl);
            }
        });
    }


    private void setDiscountText(TextView tvDiscount, String discount) {
        String discountStr;
        discountStr = discount;
        // Only the exact string -¥0.00 counts as zero: it becomes the no-discount resource text
        // with the high primary color, overriding any color set before. Another value, such as
        // -¥5.00, is shown as given.
        if ("-¥0.00".equals(discount)) {
            discountStr = LogicUtil.getStringByRes(R.string.epaysdk_pay_no_discount);
            tvDiscount.setTextColor(getResources().getColor(R.color.epaysdk_v2_high_primary));
        }
        tvDiscount.setText(discountStr);
    }

    /**
     * Implemented by the presenter created in onAttach; the fragment forwards data, clicks and
     * view binding to it.
     */
    public interface PayFragmentCallback {//支付流程请求相关接口回调

        void onDataReady(JSONObject data);

        void onPayMethodClick();

        void onConfirm();

        void onSwitchAccountClick();

        void onDiscountClick();

        void bindViews(View views);

    }

    private void onCloseRequested() {
        // Only the short password page tracks the close click; every page then hands the close to
        // callback.onSwitchAccountClick.
        if (this instanceof PayPasswordFragment) {
            trackPayInfoEvent("closeButtonClicked", null);
        }
        callback.onSwitchAccountClick();
    }

    @Override
    public boolean check() {
        // Back handling through Checkable runs the same close path and always returns true.
        onCloseRequested();
        return true;
    }


    private void checkPayMethodSelected() {
        View root = getView();
        if (root != null) {
            // The pay method text comes from config.bankCardDesc in bindPayTableConfig; empty text
            // means no method is chosen.
            String bankInfo = ((TextView) UiUtil.findById(root, R.id.tv_paymethod)).getText().toString();
            if (TextUtils.isEmpty(bankInfo)) {// no pay method shown: end the pay flow
                // The business is reset to ORIGINAL_BIZ before finishPay, then the activity stack
                // is popped down to one.
                CoreData.biz = EpayBiz.ORIGINAL_BIZ;
                LogicUtil.finishPay();
                FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
            }
        }
    }

    public void trackCashierEvent(String item, String module, String action, Map<String, String> resource) {

        // The caller's map is filled in place, so the added fields stay in it after the call; null
        // gets a fresh map.
        if (resource == null) {
            resource = new HashMap<>();
        }
        resource.put("isRealName", String.valueOf(BaseData.isRealName()));
        resource.put("bizNo", BaseData.getBus().orderId);
        resource.put("verifySource", "epay");
        // Card details are added only for card choosers; payMethod is quickPay, balancePay or
        // null, and verifyName is empty for payType outside 1 to 4.
        if (PayData.nowPayChooser instanceof Card) {
            resource.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            resource.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            resource.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        resource.put("verifyName", verifyNameType());
        resource.put("payMethod", payMethodCode(PayData.nowPayChooser));
        EpayDaTrackUtil.trackEvent("cashier", "cashier", item, module, action, resource);
    }

    private String verifyNameType() {
        switch (payType) {
            case 1:
                return "payShortPassword";
            case 2:
                return "payPassword";
            case 3:
                return "sms";
            case 4:
                return "payFingerPrint";
            default:
                return "";
        }
    }

    public void trackPayInfoEvent(String item, Map<String, String> resource) {
        if (resource == null) {
            resource = new HashMap<>();
        }
        // The isNewUser field carries the pay method code, and cardStatus is always 4.
        resource.put("isNewUser", payMethodCode(PayData.nowPayChooser));
        resource.put("cardStatus", "4");
        String state = null;
        // state follows the concrete page class and stays null for any other subclass.
        if (this instanceof PayPasswordFragment) {
            state = "shortpsd";
        } else if (this instanceof PayPwdDialogFragment) {
            state = "longpsd";
        } else if (this instanceof SmsVerifyFragment) {
            state = "smscode";
        } else if (this instanceof FingerprintFragment) {
            state = "fingerprint";
        }
        resource.put("state", state);
        DATrackUtil.trackEvent(item, "pay", "payInfo", resource);
    }

    /**
     * A card gives quickPay, a balance chooser balancePay, and anything else, null included, gives
     * null.
     */
    private String payMethodCode(IPayChooser payChooser) {
        if (payChooser instanceof Card) {
            return "quickPay";
        } else if (payChooser instanceof BalanceInfo) {
            return "balancePay";
        }
        return null;
    }

}
