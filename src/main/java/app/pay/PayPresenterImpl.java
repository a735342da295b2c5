package app.pay;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The pay pages' presenter: fills the order table and sends the pay request with what the page
 * collected (password or SMS code) for the pay method chosen now.
 */
public class PayPresenterImpl implements BasePayFragment.PayFragmentCallback {
    private final BasePayFragment fragment;

    public PayPresenterImpl(BasePayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindViews(View views) {
        PayTableShowConfig config = new PayTableShowConfig();
        config.orderAmount = amount(BaseData.originalAmount);
        config.realPayAmount = amount(BaseData.orderAmount != null ? BaseData.orderAmount : BaseData.originalAmount);
        config.showOrderAmount = BaseData.originalAmount != null && BaseData.orderAmount != null
                && BaseData.originalAmount.compareTo(BaseData.orderAmount) != 0;
        // the e-card row shows while the order may take a usable e-card; its page switches it on,
        // and the row takes the deduction off only then (as that page does)
        config.showPrePay = PayData.prepayInfo != null && PayData.prepayInfo.isUseable;
        if (config.showPrePay) {
            config.prePayAmount = LogicUtil.getBigDecimalFromString(PrepayInfo.selected ? PayData.prepayInfo.deductionAmount : null);
        }
        config.showDiscount = PayData.discounts != null && !PayData.discounts.isEmpty();
        if (config.showDiscount) {
            BigDecimal off = BigDecimal.ZERO;
            for (HomeData.Discount discount : PayData.discounts) {
                if (discount.isMark) {
                    off = off.add(LogicUtil.getBigDecimalFromString(discount.amount));
                }
            }
            config.discountDesc = "-¥" + amount(off);
            config.discountColor = 0xffe53935;
        }
        config.bankCardDesc = PayData.nowPayChooser == null ? null : PayData.nowPayChooser.getTitle();
        config.showPaySelectorVisible = true;
        fragment.bindPayTableConfig(views, config);
    }

    private static String amount(BigDecimal value) {
        return value == null ? "0.00" : value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    public void onDataReady(JSONObject data) {
        final FragmentActivity activity = fragment.getActivity();
        JSONObject json = new JsonBuilder().build(data);
        LogicUtil.jsonPut(json, "orderId", BaseData.getBus().orderId);
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(json, "payMethod", "quickpay");
            LogicUtil.jsonPut(json, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(json, "payMethod", "balance");
        } else if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            LogicUtil.jsonPut(json, "payMethod", "ebank");
            LogicUtil.jsonPut(json, "bankId", ((HomeData.EbankInfo.Ebank) PayData.nowPayChooser).bankId);
        }
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null) {
            payController.cphoneRouter.routeCphone(json.optString("payMethod", null), json.optString("quickPayId", null));
        }
        LogicUtil.jsonPut(json, "hongbaoId", PayConstants.getSelectedRedPaperId());
        LogicUtil.jsonPut(json, "voucherId", PayConstants.getSelectedVoucherId());
        LogicUtil.jsonPut(json, "promotionId", PayConstants.getSelectedPromotionId());
        LogicUtil.jsonPut(json, "usePrecard", PrepayInfo.selected);
        HttpClient.startRequest("pay.htm", json, false, activity, new PayResultHolder<PayingResponse>() {
            @Override
            public void success(FragmentActivity act, PayingResponse result) {
                PayController controller = ControllerRouter.getController("pay");
                if (controller != null && PayData.nowPayChooser instanceof Card) {
                    controller.quickPayId = ((Card) PayData.nowPayChooser).getBankQuickPayId();
                }
                super.success(act, result);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return handleFailure(activity, response);
            }

            @Override
            public void onUIChanged(FragmentActivity act, NewBaseResponse response) {
                fragment.setDoneEnabled(true);
            }

            @Override
            public void onLaterDeal(FragmentActivity act, NewBaseResponse response) {
                fragment.setDoneEnabled(true);
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                super.onUnhandledFail(act, response);
                fragment.setDoneEnabled(true);
            }
        });
    }

    @Override
    public void onPayMethodClick() {
        PaySelectorFragment.openPaySelector(fragment.getActivity());
    }

    /** The switch-account row's arrow: pays from another account of the user. */
    @Override
    public void onConfirm() {
        final FragmentActivity activity = fragment.getActivity();
        new SwitchAccountHelper() {
            @Override
            protected void onPermitResult(com.netease.epay.sdk.base_pay.model.SwitchAccountPermit permit) {
                showSwitchAccount(permit, fragment, activity);
            }

            @Override
            protected void onSwitchResult(com.netease.epay.sdk.controller.ControllerResult result) {
                if (result.isSuccess) {
                    com.netease.epay.sdk.pay.ui.PayingActivity.reload(activity);
                }
            }
        }.checkAccountSwitch(activity);
    }

    /** The page's close button: the user leaves the cashier. */
    @Override
    public void onSwitchAccountClick() {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, fragment.getActivity()));
        }
    }

    @Override
    public void onDiscountClick() {
        LogicUtil.showFragmentInActivity(new PreferentialDetailFragment(), fragment.getActivity());
    }
}
