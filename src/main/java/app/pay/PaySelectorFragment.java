/*
 * Full-screen list where the user switches payment method during checkout. openPaySelector fetches
 * an optional marketing banner, except for the preAuth and installment pay types, and then shows
 * the fragment with title and desc arguments. Taps in the main list are dispatched by chooser
 * type. Picking a balance or card posts get_pay_amount and, on success, stores the choice in the
 * shared PayData.nowPayChooser and returns to PayingActivity's pay page. Taps in the second,
 * online-bank list go through an EbankSchemaHandler kept in a field, which is queried on resume
 * and released on destroy.
 */
package app.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaySelectorFragment extends SdkFragment implements AdapterView.OnItemClickListener, IFullScreenDialogFragment, Checkable {
    private PayChooserAdapter adapter;
    private ListView paymentList;
    private ListView otherList;
    /**
     * True only when the banner title passed to showPaySelector was non-empty; it decides whether
     * the banner view is inflated at all.
     */
    private boolean hasMarket = false;
    /**
     * Set once the list header is added; onItemClick then subtracts one from each position,
     * because ListView counts the header as a row.
     */
    private boolean hasHeader = false;
    /**
     * Banner detail text; when it is empty the more-arrow is hidden and tapping the banner opens
     * nothing.
     */
    private String desc;
    private String title;

    /**
     * Null until an online-bank entry is tapped; it is replaced when a different bank is tapped.
     */
    private EbankSchemaHandler ebankHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist when the fragment is created through showPaySelector; without them no
        // banner is shown.
        if (getArguments() != null) {
            hasMarket = getArguments().getBoolean("has_market");
            title = getArguments().getString("title");
            desc = getArguments().getString("desc");
        }
        trackPayMethodEvent("enter", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ebankHelper != null) {
            ebankHelper.unregisterSchemaReceiver(getContext());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with the header at position 0, a tap on position 2 reads adapter item 1.
        int actualPosition = hasHeader ? position - 1 : position;
        IPayChooser payChooser = adapter.getItem(actualPosition);
        // Disabled entries swallow the tap without any tracking.
        if (!payChooser.isUsable()) {
            return;
        }
        if (payChooser instanceof BalanceInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("resourceBitText", payChooser.getTitle());
            trackCashierEvent("switchPayMethod", "switchPayMethod", "click", map);
            // Picking the method already in use skips the amount request and just returns to the
            // pay page.
            if (PayData.nowPayChooser instanceof BalanceInfo) {
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).showPayPage();
                }
            } else {
                selectPayChooser(PayData.balanceInfo);
            }

        } else if (payChooser instanceof Card) {
            Card card = (Card) payChooser;
            if (card.isUsable()) {
                // Cards are compared by quick-pay id, so a different object for the same card
                // still counts as already selected.
                if (PayData.nowPayChooser instanceof Card
                        && card.getBankQuickPayId().equals(((Card) PayData.nowPayChooser).getBankQuickPayId())) {
                    if (getActivity() instanceof PayingActivity) {
                        ((PayingActivity) getActivity()).showPayPage();
                    }

                } else {
                    selectPayChooser(card);
                }
            }
            Map<String, String> map = new HashMap<>();
            map.put("resourceBitText", payChooser.getTitle());
            trackCashierEvent("switchPayMethod", "switchPayMethod", "click", map);

        } else if (payChooser instanceof HomeData.PromoteLimitDto) {
            // The pay page is reloaded whenever the face flow ends with any code other than
            // FC0000; an FC0000 result leaves the screen as it is.
            ControllerRouter.route("face", getActivity(), ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    if (!TextUtils.equals(controllerResult.code, "FC0000")) {
                        PayingActivity.reload(getActivity());
                    }
                }
            });

        } else if (payChooser instanceof NewBindCardInfo) {
            // Bind-new-card entries that are not enabled ignore the tap.
            if (((NewBindCardInfo) payChooser).isEnable()) {
                trackCashierEvent("switchPayMethod", "signPay", "click", null);
                // A FirstBindCardInfo passes its bank style and gate-sign flag to the pay
                // controller. Any other bind entry clears both values, so settings from an earlier
                // tap do not carry over into this bind.
                if (payChooser instanceof FirstBindCardInfo) {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.firstBindBankStyleId = ((FirstBindCardInfo) payChooser).bankStyleId;
                        payController.firstBindGateSign = ((FirstBindCardInfo) payChooser).supportGateSign;
                    }
                } else {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.firstBindBankStyleId = null;
                        payController.firstBindGateSign = false;
                    }
                }
                // A fresh PayChooserImpl makes selectPayChooser open CardPayActivity instead of
                // returning to the pay page.
                selectPayChooser(PayChooserImpl.newInstance());
            }

        } else if (payChooser instanceof SwitchAccountInfo) {
            startSwitchAccount();
        }
    }

    /**
     * Asks whether the account may be switched, then shows the switch UI with the returned permit.
     * On success the paying activity is reloaded; otherwise the user goes back to the pay page.
     * The failure branch and the permit step use the activity captured when this method starts,
     * while the success branch uses the fragment's activity at callback time.
     */
    private void startSwitchAccount() {
        Activity activity = getActivity();
        new SwitchAccountHelper() {
            @Override
            protected void onPermitResult(SwitchAccountPermit permit) {
                showSwitchAccount(permit, PaySelectorFragment.this, activity);
            }

            @Override
            protected void onSwitchResult(ControllerResult result) {
                if (result.isSuccess) {
                    PayingActivity.reload(PaySelectorFragment.this.getActivity());
                } else if (activity instanceof PayingActivity) {
                    ((PayingActivity) activity).showPayPage();
                }
            }
        }.checkAccountSwitch(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once an online-bank handler exists, every resume asks it to query the pay result.
        if (ebankHelper != null) {
            ebankHelper.queryPayResult(getActivity());
        }
    }

    /**
     * has_market depends on the title alone: a null or empty title hides the banner even when desc
     * is set.
     */
    private static void showPaySelector(FragmentActivity activity, String title, String desc) {
        Bundle args = new Bundle();
        args.putBoolean("has_market", !TextUtils.isEmpty(title));
        args.putString("title", title);
        args.putString("desc", desc);

        PaySelectorFragment paySelectorFragment = new PaySelectorFragment();
        paySelectorFragment.setArguments(args);

        LogicUtil.showFragmentInActivity(paySelectorFragment, activity);
    }

    /**
     * Back returns to the pay page only when the fragment is hosted in PayingActivity; elsewhere
     * it only records the event.
     */
    private void onBackClicked() {
        trackPayMethodEvent("backButtonClicked", null);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).showPayPage();
        }
    }

    /**
     * Close reports a user abort to the pay controller; nothing happens if no pay controller is
     * registered.
     */
    private void onCloseClicked() {
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null) {
            payController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);
        FragmentTitleBar ftb = contentView.findViewById(R.id.ftb);
        initTitleBar(ftb);

        LinearLayout advertisementTL = contentView.findViewById(R.id.ll_payments_content);
        // Inserts the banner at index 0 of this container, above the lists.
        addAdvertisement(advertisementTL, inflater);

        initPaymentList(inflater, contentView);
        initOtherPayments(contentView);

        // In night mode both lists get the cell background tint; in any other mode, or with no
        // configuration, they keep their default look.
        Configuration configuration = getResources().getConfiguration();
        int currentMode = configuration != null ? (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) : Configuration.UI_MODE_NIGHT_NO;
        if (currentMode == Configuration.UI_MODE_NIGHT_YES) {
            int background = LightDarkSupport.getColor(getContext(), "epaysdk_cell_bg", R.color.epaysdk_v2_cell_bg);
            LightDarkSupport.handleSuffixTint(paymentList, background);
            LightDarkSupport.handleSuffixTint(otherList, background);
        }
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    public static void openPaySelector(final FragmentActivity activity) {
        // For the preAuth and installment pay types no banner request is made, and the selector
        // opens at once without a banner.
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {
            showPaySelector(activity, null, null);
            return;
        }
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "position", "1");
        HttpClient.startRequest("get_market_position.htm", json, false, activity, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity callbackActivity, MarketData response) {
                showPaySelector(activity, response.title, response.desc);
            }

            // A failure handled here still opens the selector, just without a banner.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                showPaySelector(activity, null, null);
                return true;
            }
        });
    }

    private void showMarketingInfo() {
        // Every banner tap is tracked, but the detail dialog opens only when desc is non-empty.
        trackPayMethodEvent("checkMarketingInfo", null);
        if (!TextUtils.isEmpty(desc)) {
            TitleMessageFragment fragment = new TitleMessageFragment.Builder()
                    .setTitle("活动详情")
                    .setMsg(desc)
                    .build();
            LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), getActivity());
        }
    }

    private void initOtherPayments(View contentView) {
        otherList = contentView.findViewById(R.id.lv_payments_other_list);
        final EbankListBuilder builder = new EbankListBuilder(getActivity());
        // With no online-bank entries the second list is hidden and gets neither an adapter nor a
        // click listener.
        if (builder.getCount() == 0) {
            otherList.setVisibility(View.GONE);
            return;
        }
        otherList.setAdapter(builder);
        otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IPayChooser ebankInfo = builder.getItem(position);
                if (!ebankInfo.isUsable()) {
                    return;
                }
                if (ebankInfo instanceof HomeData.EbankInfo.EbankListItem) {
                    // The list-item entry opens the online-bank web page only when
                    // PayData.ebankInfo holds a non-empty URL.
                    if (PayData.ebankInfo != null && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                        openH5OnlineBank(PayData.ebankInfo.ebankListUrl, null);
                    }
                } else if (ebankInfo instanceof HomeData.EbankInfo.Ebank) {
                    HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) ebankInfo;
                    // A handler is built for the tapped bank and reused on repeated taps of it; a
                    // handler for another bank releases its receiver before it is replaced.
                    if (ebankHelper == null || ebankHelper.ebank != ebank) {
                        if (ebankHelper != null) {
                            ebankHelper.unregisterSchemaReceiver(getContext());
                        }
                        ebankHelper = new EbankSchemaHandler(PaySelectorFragment.this, ebank);
                    }
                    // resumePay runs on every tap, including repeated taps on the same bank.
                    ebankHelper.resumePay(getContext());
                }
                Map<String, String> map = new HashMap<>();
                map.put("resourceBitText", ebankInfo.getTitle());
                // Online-bank taps add bankId, which also stops trackCashierEvent from filling in
                // the current card's bank id, name and type.
                if (ebankInfo instanceof HomeData.EbankInfo.Ebank) {
                    HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) ebankInfo;
                    map.put("bankId", ebank.bankId);
                }
                trackCashierEvent("switchPayMethod", "switchPayMethod", "click", map);
            }
        });
        UiUtil.updateHeight(otherList);
    }

    /**
     * Requests the amount for the chosen method before committing to it. A card sends paymethod
     * quickpay with its card id, balance sends balance, and any other chooser sends quickpay with
     * no card id. preAuth orders also send their payType.
     */
    void selectPayChooser(final IPayChooser payChooser) {
        JSONObject json = new JsonBuilder().build();
        if (payChooser instanceof Card) {
            LogicUtil.jsonPut(json, "paymethod", "quickpay");
            LogicUtil.jsonPut(json, "cardId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(json, "paymethod", "balance");
        } else {
            LogicUtil.jsonPut(json, "paymethod", "quickpay");
        }
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(json, "payType", BaseData.payType);
        }
        HttpClient.startRequest("get_pay_amount.htm", json, false, getActivity(), new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity activity, GetPayAmount response) {
                // The global chooser is updated only inside this success callback, so if the
                // request does not succeed the previous method stays selected.
                response.initAmountData();

                // The new-card chooser is never stored as the current method; instead
                // CardPayActivity is opened with a flag marking that it came from the chooser.
                if (payChooser instanceof PayChooserImpl) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_PAY_CHOOSER", true);
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);
                } else {
                    PayData.nowPayChooser = payChooser;
                    PayConstants.resetMarkFlag();
                    if (getActivity() instanceof PayingActivity) {
                        ((PayingActivity) getActivity()).showPayPage();
                    }
                }
            }
        });
    }

    private void initPaymentList(LayoutInflater inflater, View contentView) {
        paymentList = contentView.findViewById(R.id.lv_payments_list);
        // The header is added before the adapter is set and is marked non-selectable; the flag set
        // by addListHeader drives the position offset in onItemClick.
        addListHeader(paymentList, inflater);
        paymentList.setOnItemClickListener(this);
        paymentList.setHeaderDividersEnabled(false);
        adapter = new PayChooserAdapter(getActivity());
        paymentList.setAdapter(adapter);
        UiUtil.updateHeight(paymentList);
    }

    /**
     * When the current chooser is the new-card chooser only close is shown, otherwise only back;
     * check() follows the same rule.
     */
    private void initTitleBar(final FragmentTitleBar ftb) {
        ftb.setCloseShow(PayData.nowPayChooser instanceof PayChooserImpl);
        ftb.setBackShow(!(PayData.nowPayChooser instanceof PayChooserImpl));
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked();
            }
        });
        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
    }

    @Override
    public boolean check() {
        if (PayData.nowPayChooser instanceof PayChooserImpl) {
            onCloseClicked();
        } else {
            onBackClicked();
        }
        return true;
    }

    /**
     * Maps the chooser to the value tracked as isNewUser: quickPay for a card, balancePay for
     * balance, null for anything else.
     */
    private String getPayTypeName(IPayChooser payChooser) {
        if (payChooser instanceof Card) {
            return "quickPay";
        } else if (payChooser instanceof BalanceInfo) {
            return "balancePay";
        } else {
            return null;
        }
    }

    /**
     * Adds real-name status and the order id to every cashier event. When the current method is a
     * card and the caller gave no bankId, that card's bank id, name and type are added as well. A
     * map passed in by the caller is modified in place.
     */
    public void trackCashierEvent(String category, String eventName, String optName, Map<String, String> extraParam) {
        if (extraParam == null) {
            extraParam = new HashMap<>();
        }
        extraParam.put("isRealName", String.valueOf(BaseData.isRealName()));
        extraParam.put("bizNo", BaseData.getBus().orderId);
        if (PayData.nowPayChooser instanceof Card && !extraParam.containsKey("bankId")) {
            extraParam.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            extraParam.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            extraParam.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "cashier", category, eventName, optName, extraParam);
    }

    public void trackPayMethodEvent(String action, Map<String, String> extraParam) {
        if (extraParam == null) {
            extraParam = new HashMap<>();
        }
        // Callers may supply their own isNewUser, whereas cardStatus is always overwritten with
        // the fixed string 4.
        if (!extraParam.containsKey("isNewUser")) {
            String isNewUser = getPayTypeName(PayData.nowPayChooser);
            extraParam.put("isNewUser", isNewUser);
        }
        extraParam.put("cardStatus", "4");
        DATrackUtil.trackEvent(action, "pay", "payMethod", extraParam);
    }

    private void addAdvertisement(LinearLayout advertisementLL, LayoutInflater inflater) {
        if (hasMarket) {
            View advertisement = inflater.inflate(R.layout.epaysdk_view_advertisement, null);
            TextView tvDesc = advertisement.findViewById(R.id.tvDesc);
            View ivMore = advertisement.findViewById(R.id.iv_more);
            tvDesc.setText(title);
            if (TextUtils.isEmpty(desc)) {
                ivMore.setVisibility(View.GONE);
            } else {
                ivMore.setVisibility(View.VISIBLE);
            }
            advertisement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMarketingInfo();
                }
            });
            advertisementLL.addView(advertisement, 0);
        }
    }

    private void addListHeader(ListView listView, LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
        // Setting the flag here keeps onItemClick's offset in step with the header that this
        // method adds.
        hasHeader = true;
        listView.addHeaderView(headerView, "header", false);
    }

    /**
     * When the online-bank flow succeeds, its code and message are forwarded to the pay
     * controller; unsuccessful results are ignored here.
     */
    private void openH5OnlineBank(String url, String extraParamsJson) {
        ControllerRouter.route("h5onlinebank", getContext(), ControllerJsonBuilder.getH5OnLineBankJson(url, extraParamsJson), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(controllerResult.code, controllerResult.msg));
                    }
                }
            }
        });
    }

}
