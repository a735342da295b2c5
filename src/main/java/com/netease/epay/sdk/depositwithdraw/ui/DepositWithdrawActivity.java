/*
 * Runs the screen where the user enters a deposit or withdrawal amount and picks a bank card.
 * CoreData.biz.type() decides the mode: type 2 is deposit and installs a DepositStep as the
 * CardActionListener, and any other type installs a WithdrawPresenter. That listener fills the
 * page back through updatePageView, updateBankInfo, showCardSheet and promptAddCard, and it
 * receives the amount, card and tip actions. The chosen card is read from the shared
 * DepositWithdrawController.selectedCardIndex, and leaving the screen is reported to the
 * controller registered as "dw".
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import account.withdraw.DepositStep;
import account.withdraw.FillCardNumFragment;
import account.withdraw.PaymentMethodAdapter;
import account.withdraw.WithdrawPresenter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.WithdrawExplainPopup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值提现输入金额界面
 */
public class DepositWithdrawActivity extends SdkActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button nextButton;
    private EditText moneyInput;
    /**
     * Cached content of the card sheet, built once in showCardSheet and cleared in onNewIntent so
     * the next sheet rebuilds its list from the current cards.
     */
    private View chooseCardView;
    private CustomActionSheet cardSheet;
    /**
     * Set in onCreateSdkActivity according to the business type; each callback that uses it checks
     * for null and reports a Sentry code instead of crashing.
     */
    private CardActionListener listener;
    /**
     * Built on the first tap of tipIcon and reused afterwards, so later taps show the balance
     * values read the first time.
     */
    private WithdrawExplainPopup noteDialog;

    /**
     * Assigned only when the bottom tip contains a '#' marker; until then it stays null and the
     * tipIcon branch in onClick cannot match.
     */
    private ImageView tipIcon;
    private TextWatcher amountWatcher = new SimpleTextWatcher() {

        private void updateTextSize(CharSequence text) {
            // An empty field shows the hint at 16dip, and any typed amount switches to 40dip.
            if(text.length() == 0) {
                moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateTextSize(s);
            if (s.toString().contains(".")) {
                // Keeps at most two decimals: "12.345" has length 6 and its dot at index 2, so
                // 6-1-2=3 exceeds 2 and the text is cut to "12.34". setText fires this watcher
                // again, and that second pass finds the text already in range.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    moneyInput.setText(s);
                    // Puts the cursor back at the end, since setText would otherwise move it.
                    moneyInput.setSelection(moneyInput.getText().toString().length());
                }
                // A leading dot such as ".5" becomes "0.5", and the cursor goes after the "0.", at
                // index 2.
                if (s.toString().trim().charAt(0) == '.') {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }
            }

            // The next button is enabled only when the field is non-empty and at least one usable
            // card exists.
            if (moneyInput.getText().toString().equals("") || !Card.hasUsableCards())
                nextButton.setEnabled(false);
            else
                nextButton.setEnabled(true);
        }
    };


    @Override
    public void onBackPressed() {
        // Back first closes an open card sheet; only a second back leaves the flow.
        if (cardSheet != null && cardSheet.isShow()) {
            cardSheet.dismiss();
        } else
            back(null);
    }

    @Override
    public void back(View v) {
        // Leaving is reported as a user abort to the "dw" controller, which handles closing the
        // flow; if no controller is registered, nothing happens.
        DepositWithdrawController mController = ControllerRouter.getController("dw");
        if (mController != null)
            mController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
    }

    @Override
    public void onClick(View view) {
        if(view == nextButton) {
            // A negative index means no card is selected, so no amount is submitted.
            if (DepositWithdrawController.selectedCardIndex < 0) {
                ToastUtil.show(this, "当前无卡可用，请先添加卡");
                return;
            }
            if (listener != null) {
                listener.onAmountSubmit(moneyInput.getText().toString());
            } else {
                ToastUtil.show(this, "出错了");
                ExceptionUtil.uploadSentry("EP0012_P");
            }
        } else if(view.getId() == R.id.rl_bank) {
            // With no card at all, tapping the bank row goes straight to the add-card flow instead
            // of the card picker.
            if (Card.hasCards()) {
                if (listener != null) {
                    listener.onBankClick();
                } else {
                    ToastUtil.show(this, "出错了");
                    ExceptionUtil.uploadSentry("EP0013_P");
                }
            } else {
                promptAddCard();
            }
        } else if (view.getId() == R.id.tv_phone_oil_deposit) {
            startActivity(new Intent(this, DepositPhoneOilCardActivity.class));
        } else if(view.getId() == R.id.ivTips){
            if (listener != null) {
                listener.onTipsClick();
            }
        } else if(view == tipIcon){
            DepositWithdrawController controller = ControllerRouter.getController("dw");
            // The explain popup needs the balance info from the "dw" controller; without it the
            // tap does nothing.
            if (controller != null && controller.getCbgBalanceInfo() != null) {
                if (noteDialog == null) {
                    noteDialog = new WithdrawExplainPopup.ExplainPopupBuilder()
                            .setExplain(controller.getCbgBalanceInfo().walletNote)
                            .setInspectAmount(controller.getCbgBalanceInfo().inspectAmount)
                            .setWithdrawAmount(controller.getCbgBalanceInfo().withdrawAmount)
                            .build();
                }
                noteDialog.show(this, tipIcon);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks the page entry with "enter" as the extra value, before the downgrade
        // configuration is requested.
        trackBizEvent(null, null, "enter", null);
        new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
            @Override
            public void onSuccess(DemoteCfgData mExtraData) {
                DemoteCfgData.RuleResult result = null;
                // Deposit uses the charge rule and withdrawal (type 3) the withdraw rule; any
                // other type passes null to processRuleResult.
                if (CoreData.biz.type() == 2) {
                    result = mExtraData.chargeDegrade;
                } else if (CoreData.biz.type() == 3) {
                    result = mExtraData.withdrawDegrade;
                }
                DemoteCfgData.processRuleResult(DepositWithdrawActivity.this, result);
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_withdraw);
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            rootView.setContentDescription("epaysdk_bg|GradientDrawable");
        }
        // Keeps the keyboard from opening automatically with the window; showSoftInput below opens
        // it for the amount field instead.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        findViewById(R.id.rl_bank).setOnClickListener(this);
        nextButton = findViewById(R.id.btn_deposit_withdraw_next);
        nextButton.setOnClickListener(this);
        moneyInput = findViewById(R.id.et_money);
        moneyInput.addTextChangedListener(amountWatcher);
        LogicUtil.showSoftInput(moneyInput);

        if (CoreData.biz.type() == 2) {
            listener = new DepositStep(this);
            // 仅在指定包名下显示话费油卡充值入口
            if ("com.netease.epay".equals(getPackageName()) || getPackageName().contains("com.netease.epaysdk")) {
                findViewById(R.id.tv_phone_oil_deposit).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_phone_oil_deposit).setOnClickListener(this);
            }
        } else {
            listener = new WithdrawPresenter(this);
        }
        // Lets the chosen listener fill the title, tips and card row before the button state is
        // set below.
        listener.refresh();

        // Sets the same enable rule as the amount watcher, for the state at creation.
        if (Card.hasUsableCards() && !"".equals(moneyInput.getText().toString()))
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Forwards the row position. The footer was added as selectable, so tapping "添加储蓄卡" also
        // arrives here, with the position after the last card.
        if (listener != null) {
            listener.onCardSelected(position);
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0014_P");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "finishSelf" extra closes the screen without refreshing.
        if (intent.getExtras() != null && intent.getBooleanExtra("finishSelf", false)) {
            this.finish();
            return;
        }
        // Drops the cached sheet so the next showCardSheet lists the cards as they are now.
        chooseCardView = null;
        if (Card.hasUsableCards() && !"".equals(moneyInput.getText().toString())) {
            nextButton.setEnabled(true);
        } else
            nextButton.setEnabled(false);
        if (listener != null) {
            listener.refresh();
        } else {
            ToastUtil.show(this, "出错了");
            ExceptionUtil.uploadSentry("EP0011");
        }
    }

    /**
     * 上传埋点事件，附带实名状态和当前所选卡信息
     *
     * @param action
     * @param label
     * @param extra
     */
    public void trackBizEvent(String action, String label, String extra, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        Card card = Card.getSelectedCard(DepositWithdrawController.selectedCardIndex);
        if (card != null) {
            map.put("bankId", card.bankId);
            map.put("cardType", card.cardType);
            map.put("bankName", card.bankName);
        }
        if (CoreData.biz.type() == 2) {
            EpayDaTrackUtil.trackEvent("charge", "charge", action, label, extra, map);
        } else {
            EpayDaTrackUtil.trackEvent("withdraw", "withdraw", action, label, extra, map);
        }
    }

    /**
     * cardSheet exists only after showCardSheet has run once.
     */
    public void hideCardSheet() {
        cardSheet.dismiss();
    }

    public void showCardSheet() {
        // Builds the sheet content and a new CustomActionSheet only when nothing is cached;
        // otherwise it shows the existing view again.
        if (chooseCardView == null) {
            chooseCardView = this.getLayoutInflater().inflate(R.layout.epaysdk_view_deposit_choose_card, null);
            FragmentTitleBar titleBar = chooseCardView.findViewById(R.id.ftb);
            chooseCardView.findViewById(R.id.ivLogo).setVisibility(View.GONE);
            titleBar.setCloseListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cardSheet.dismiss();
                }
            });

            ListView mListView = chooseCardView.findViewById(R.id.lv_payments_list);
            View footer = getLayoutInflater().inflate(R.layout.epaysdk_view_payments_footer, null);
            ((ImageView) footer.findViewById(R.id.ivEmpty)).setImageResource(R.drawable.epaysdk_icon_payaddcard);
            ((ImageView) footer.findViewById(R.id.iv_payments_footer)).setImageResource(R.drawable.epaysdk_icon_next);
            ((TextView) footer.findViewById(R.id.tv_payments_footer)).setText("添加储蓄卡");
            mListView.addFooterView(footer, "footer", true);
            mListView.setAdapter(new PaymentMethodAdapter(this));
            mListView.setOnItemClickListener(this);
            // Posted so the light or dark styling runs on the inflated view after the current work
            // on the UI thread.
            chooseCardView.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(chooseCardView.getContext(), chooseCardView);
                }
            });
            chooseCardView.setOnClickListener(null);
            cardSheet = new CustomActionSheet(this);
        }
        cardSheet.show(chooseCardView);
    }

    public void showFillCardDialog() {
        FillCardNumFragment.newInstance().show(getSupportFragmentManager(), "fragment_fillcard");
    }

    public void showOnlyMessage(String message) {
        if(getSupportFragmentManager() == null) return;
        // Adds the message fragment with commitAllowingStateLoss, so it still shows when called
        // after the activity's state was saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(fragmentTransaction != null) {
            fragmentTransaction.add(OnlyMessageFragment.getInstance(message), "sdk_onlymsg");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void updatePageView(String title, String bottomTip, String moneyTip, boolean isShowExplainIcon, String warnLabel) {
        ((ActivityTitleBar) findViewById(R.id.atb)).setTitle(title);
        updateBottomTip(bottomTip);
        ((TextView) findViewById(R.id.tv_money)).setText(warnLabel);
        moneyInput.setHint(moneyTip);
        // The explain icon is only ever made visible here; a false flag leaves its current
        // visibility as it is.
        if (isShowExplainIcon) {
            findViewById(R.id.ivTips).setVisibility(View.VISIBLE);
            findViewById(R.id.ivTips).setOnClickListener(this);
        }
    }

    /**
     * 提现面板下方展示内容
     * eg.您有<font color='#6ac831'>14.35</font>发起提现，超过500元需人工审核，详情查看<font color='#6ac831'>#</font>提现费率说明
     */
    private void updateBottomTip(String bottomTip) {

        TextView tip = findViewById(R.id.tv_deposit_withdraw_bottom_tips);
        WalletController mController = ControllerRouter.getController("wallet");
        // Because && binds tighter than ||, HTML rendering is chosen when the wallet controller's
        // channel is 3 or when the text contains a "<font" tag.
        if (mController != null && mController.channel == 3 || bottomTip != null && bottomTip.contains("<font")) {
            tip.setText(Html.fromHtml(bottomTip));
        } else if (bottomTip != null && bottomTip.contains("#")) {
            // Measures the text before '#' in pixels and uses that width as the icon's left
            // margin, so the icon sits where the marker was.
            float start = tip.getPaint().measureText(bottomTip, 0, bottomTip.indexOf("#"));
            tipIcon = findViewById(R.id.iv_bottom_tip);
            tipIcon.setVisibility(View.VISIBLE);
            tipIcon.setOnClickListener(this);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tipIcon.getLayoutParams();
            layoutParams.leftMargin = (int) start;
            tipIcon.requestLayout();
            // The withdrawable amount is passed with Color.RED to generateContent; when it is
            // null, an empty string is passed.
            BigDecimal amountDecimal = DWData.canWithdrawAmount;
            String amountString = "";
            if (amountDecimal != null) {
                amountString = amountDecimal.toString();
            }
            // #作为记号，需要删掉。替换成特殊字符，避免被误认为空格吞掉。
            tip.setText(UiUtil.generateContent(bottomTip.replace("#", "　"), amountString, Color.RED, null));
        } else {
            tip.setText(Html.fromHtml(bottomTip));
        }
    }

    public void updateBankInfo(String title, String cardTail, String cardString, String contentString) {
        TextView tipView = findViewById(R.id.tv_bank_tip);
        TextView cardTitleView = findViewById(R.id.tv_bank_type);
        // An empty card tail means no card is bound: the row reads "添加储蓄卡" and the tip line is
        // hidden. The tail must not be null.
        if(cardTail.equals("")) {
            cardTitleView.setText("添加储蓄卡");
            tipView.setVisibility(View.GONE);
        } else {
            cardTitleView.setText(title);
            tipView.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tv_bank_name)).setText(cardTail);
        ((TextView) findViewById(R.id.tv_bank_info)).setText(cardString);
        tipView.setText(contentString);
    }


    public void promptAddCard() {
        // A destroyed activity cannot start the add-card flow, so only a Sentry code is sent.
        if(isDestroyed()) {
            ExceptionUtil.uploadSentry("EP0028");
            return;
        }
        String noteText;
        String title;
        int cardBusiness;
        // Deposit asks for card business 9 and withdrawal for 10, each with its own title and
        // debit-card warning.
        if (CoreData.biz.type() == 2) {
            title = "请添加储蓄卡以完成充值：";
            cardBusiness = 9;
            noteText = getString(R.string.epaysdk_debit_warning_deposit);
        } else {
            title = "请填写您的到账银行卡信息，仅限储蓄卡：";
            cardBusiness = 10;
            noteText = getString(R.string.epaysdk_debit_warning_withdraw);
        }

        ControllerRouter.route("card", this, ControllerJsonBuilder.getAddCardCtrlJson(true, cardBusiness, null, title, noteText), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // After a card is added successfully, its quickPayId is passed to
                // DWTransparentActivity; failures and cancels change nothing here.
                if (result.isSuccess) {
                    DWTransparentActivity.launch(DepositWithdrawActivity.this, result.otherParams.optString("quickPayId"));
                }
            }
        });
    }

    /**
     * Callbacks that the screen forwards to DepositStep in deposit mode or WithdrawPresenter
     * otherwise; refresh is called on creation and on each new intent.
     */
    public interface CardActionListener {
        void refresh();

        void onCardSelected(int index);

        void onAmountSubmit(String inputMoney);

        void onBankClick();

        void onTipsClick();
    }
}
