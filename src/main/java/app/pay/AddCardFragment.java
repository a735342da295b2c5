/*
 * Runs the card-number entry screen: initViews fills the view fields, the next button hands the
 * typed number to a presenter, and public setters let other code show names, hints, card errors,
 * supported banks and one-click bank entries. onCreate picks the presenter type, onViewCreated
 * starts it and onDestroy destroys it. A global-layout listener watches the visible window height.
 * When the height shrinks it scrolls the form upward, and on each change it logs the entered
 * number's length and prefix. Tracking goes through trackBindEvent, which adds the order id and
 * real-name flag to each event.
 */
package app.pay;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.view.OneClickAddCardLayout;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 银行卡信息填写页
 */
public class AddCardFragment extends FullSdkFragment implements View.OnClickListener {
    /**
     * EditBindButtonUtil enables this once the card field has text. onClick disables it while a
     * submission is pending, and setNextEnabled turns it back on.
     */
    Button nextButton;
    /**
     * Made visible by showFilling.
     */
    private LinearLayout numRootLayout;

    /**
     * Filled by showSupportBanks through UiUtil, together with supportBankTipText.
     */
    TextView supportBankInfoText;
    TextView supportBankTipText;

    /**
     * Built at most once per fragment instance by createPromptFragment. Later showPrompt calls
     * reuse it, so a later message is never applied.
     */
    private TitleMessageFragment promptFragment;
    private View rootView;
    private InputItemLayout nameInput;
    private InputItemLayout cardInput;
    private LinearLayout oneClickLayout;
    private TextView guideText;
    /**
     * A spacer whose weighted height showFilling replaces with a fixed pixel height.
     */
    private View fillingView;
    /**
     * Either a CardTailChecker or a plain AddCardPresenter, chosen in onCreate.
     */
    private AddCardPresenter presenter;
    /**
     * The same tag both shows the prompt and looks up an existing one in createPromptFragment.
     */
    private String promptTag = "promptlimit";

    /**
     * The listener fires on every global layout of rootView. It stays registered until a pass
     * finds the activity gone or finishing.
     */
    private void addLayoutListener() {
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (getActivity() == null || getActivity().isFinishing()) {
                    // the observer got before the view was attached died when it was attached
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                // Passes while the fragment is hidden skip the scroll, the tracking and the height
                // update, so lastWindowHeight keeps the last value seen while visible.
                if (!isVisible()) {
                    return;
                }
                try {
                    View decorView = getActivity().getWindow().getDecorView();
                    Rect rect = new Rect();
                    // The frame is the part of the window not covered by system bars or the soft
                    // keyboard. For example, a frame from top 50 to bottom 1900 gives a height of
                    // 1850.
                    decorView.getWindowVisibleDisplayFrame(rect);
                    int height = rect.bottom - rect.top;
                    // An unchanged height ends the pass before any scrolling or tracking.
                    if (height == lastWindowHeight) {
                        return;
                    }
                    // 可见高度变小（软键盘弹出）时向上滚动输入区域
                    if (height < lastWindowHeight && fillingHeight == 0) {
                        // Looked up now but captured by the delayed runnable, which does the null
                        // check when it runs.
                        ScrollView scrollView = (ScrollView) findV(R.id.scrollView);
                        // Scrolls by 70 dp 160 ms later. getContext() is checked again at that
                        // point because the fragment may have been detached in between.
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView == null) {
                                    return;
                                }
                                if (getContext() != null) {
                                    int scrollY = UiUtil.dp2px(getContext(), 70);
                                    scrollView.smoothScrollBy(0, scrollY);
                                }
                            }
                        }, 160);
                    }
                    // Every change is stored, growth included, so the next shrink is measured
                    // against the latest height.
                    lastWindowHeight = height;


                    // Runs on every layout in which the height changed, not only when the keyboard
                    // opened. The event carries the number's length and at most its first 6
                    // digits (its BIN).
                    if (cardInput != null && !TextUtils.isEmpty(cardInput.getContent())) {
                        Map<String, String> map = new HashMap<>();
                        String cardNumber = cardInput.getContent();
                        map.put("cardNum", String.valueOf(cardNumber.length()));
                        // A 16-digit number produces cardNum "16" and cardPrefix of the first 6
                        // digits. Numbers of 6 digits or fewer are sent whole.
                        map.put("cardPrefix", cardNumber.length() > 6 ? cardNumber.substring(0, 6) : cardNumber);
                        trackBindEvent("normalBind", "cardNoInput", "input", map);
                    }
                } catch (Exception e) {
                    // Any exception in this pass goes to ExceptionUtil with code EP0412 instead of
                    // leaving the layout callback.
                    ExceptionUtil.handleException(e, "EP0412");
                }
            }
        });
    }

    /**
     * The last visible window height seen by the layout listener; 0 until the first counted pass.
     */
    private int lastWindowHeight = 0;

    @Override
    protected void back(View view) {
        // The back click is logged before the superclass handles navigation.
        trackBindEvent("topNavigationBar", "back", "click", null);
        super.back(view);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    /**
     * Needs an attached activity for its fragment manager. If a prompt already exists, msg is
     * ignored.
     */
    public void showPrompt(String msg) {
        createPromptFragment(msg);
        promptFragment.show(getActivity().getSupportFragmentManager(), promptTag);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard and disables the button before handing the number to the presenter.
        // With no presenter, it reports EP1922_P and shows a toast instead.
        if (v.getId() == R.id.btn_addcardnum_next_c) {
            LogicUtil.hideSoftInput(getActivity());
            if (presenter != null) {
                nextButton.setEnabled(false);
                presenter.submitCardNumber(cardInput.getContent());
            } else {
                ExceptionUtil.uploadSentry("EP1922_P");
                ToastUtil.show(getActivity(), "出错了");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter event is logged before the presenter exists; trackBindEvent supplies its own
        // map for the null params.
        trackBindEvent(null, null, "enter", null);
        // A CardPayActivity host that reports isAddCardTypeEight gets CardTailChecker, which is
        // assignable to AddCardPresenter. Every other host gets AddCardPresenter.
        if (getActivity() instanceof CardPayActivity && ((CardPayActivity) getActivity()).isAddCardTypeEight()) {
            presenter = new CardTailChecker(this);
        } else {
            presenter = new AddCardPresenter(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against
        // container. rootView must be set here before initViews or addLayoutListener run.
        rootView = inflater.inflate(R.layout.epaysdk_frag_addcard1, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Started only after onCreateView has set rootView.
            presenter.start();
        }
    }

    private void requestMarketPosition() {
        // Pre-authorization makes no request and just hides the banner.
        if ("preAuth".equals(BaseData.payType)) {
            showAdvertisement(null, null);
            return;
        }
        // Requests position 0. On success, title becomes the banner text and desc is passed as the
        // link, which the click dialog then shows as its message. An unhandled failure hides the
        // banner.
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "position", "0");
        HttpClient.startRequest("get_market_position.htm", jsonObject, false, getActivity(), new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData marketData) {
                showAdvertisement(marketData.title, marketData.desc);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse errorResp) {
                showAdvertisement(null, null);
            }

        }, false);
    }

    /**
     * Must run after onCreateView, since it starts by using rootView. It sets every view field the
     * setters rely on and then starts the banner request.
     */
    public void initViews() {
        addLayoutListener();
        numRootLayout = rootView.findViewById(R.id.ll_addcard_num_root);
        oneClickLayout = rootView.findViewById(R.id.ll_one_click_add_card);
        updateTopGuide();

        guideText = (TextView) findV(R.id.tv_addcardnum_guide);
        guideText.setText(R.string.epaysdk_addcard_num_tip);
        nameInput = (InputItemLayout) findV(R.id.input_name);
        cardInput = (InputItemLayout) findV(R.id.input_card);

        // Both inputs carry the same risk label, "acNum".
        nameInput.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, "acNum");
        cardInput.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, "acNum");

        nextButton = (Button) findV(R.id.btn_addcardnum_next_c);
        nextButton.setOnClickListener(this);

        //将 EditText 和按钮绑定， 一旦 EditText 不为空，就将按钮设为可点状态
        new EditBindButtonUtil(nextButton).addEditText(cardInput.getEditText());

        // 如果已经有了名字信息，直接显示
        if (!TextUtils.isEmpty(BaseData.userName)) {
            nameInput.setVisibility(View.VISIBLE);
            // The field is made visible and updateViews runs before the content is filled in.
            updateViews(getView());
            nameInput.setContent(BaseData.userName);
        }

        supportBankTipText = (TextView) findV(R.id.tv_support_bank_tip);
        supportBankInfoText = (TextView) findV(R.id.tv_support_bank_infos);

        requestMarketPosition();

        fillingView = findV(R.id.view_filling);
    }

    /**
     * One-key add-card mode shows a fixed title and tip and hides the order title and amount. Any
     * other mode does the reverse.
     */
    private void updateTopGuide() {
        TextView guideTitleText = (TextView) findV(R.id.tv_addcard_top_guide);
        TextView guideTipText = (TextView) findV(R.id.tv_addcard_top_guide_tip);
        TextView guideText = (TextView) findV(R.id.tv_paymethod_order_title);
        TextView orderAmountText = (TextView) findV(R.id.tv_paymethod_order_amount);

        if (isOneKeyAddCard()) {
            guideTitleText.setText("添加银行卡");
            guideTitleText.setVisibility(View.VISIBLE);
            guideTipText.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.GONE);
            orderAmountText.setVisibility(View.GONE);
        } else {
            guideText.setVisibility(View.VISIBLE);
            showOrderAmount(orderAmountText);

            guideTitleText.setVisibility(View.GONE);
            guideTipText.setVisibility(View.GONE);
        }
    }

    public void showDiscountTip(String text) {
        TextView discountText = (TextView) findV(R.id.tv_discount_tip);
        discountText.setVisibility(View.VISIBLE);
        discountText.setText(text);
    }

    /**
     * The spacer height in pixels, fixed by showFilling. Once nonzero, it also stops the keyboard
     * scroll in the layout listener.
     */
    private int fillingHeight = 0;

    /**
     * Posted so the height is read after layout. On the first run with a measured height, the
     * spacer's weight is replaced by that fixed height, so it no longer stretches as the window
     * changes. A measured 0 leaves fillingHeight at 0 so a later call retries.
     */
    public void showFilling() {
        numRootLayout.setVisibility(View.VISIBLE);
        fillingView.post(new Runnable() {
            @Override
            public void run() {
                if (fillingHeight == 0) {
                    fillingHeight = fillingView.getHeight();
                    if (fillingHeight == 0) return;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fillingView.getLayoutParams();
                    lp.height = fillingHeight;
                    lp.weight = 0;
                    fillingView.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Empty text hides the banner. With text, the arrow and the click handler are added only when
     * link is non-empty. The click opens a dialog titled 活动详情 that shows link as its message.
     */
    private void showAdvertisement(String text, final String link) {
        RelativeLayout advertisementLayout = rootView.findViewById(R.id.llAdvertisement);
        if (TextUtils.isEmpty(text)) {
            advertisementLayout.setVisibility(View.GONE);
        } else {
            advertisementLayout.setVisibility(View.VISIBLE);
            TextView textView = advertisementLayout.findViewById(R.id.tvDesc);
            textView.setText(text);
            View moreView = advertisementLayout.findViewById(R.id.iv_more);
            if (TextUtils.isEmpty(link)) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
                advertisementLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder().setTitle("活动详情").setMsg(link).build(),
                                getActivity());
                    }
                });
            }
        }
    }

    public void setCardHint(String hint) {
        cardInput.setHint(hint);
    }

    private boolean isOneKeyAddCard() {
        return CoreData.biz.type() == 802;
    }

    /**
     * Shows "¥ " followed by the amount, with the first two characters at 22 dp and the rest at 40
     * dp. For example, 12.50 gives "¥ 12.50", with "12.50" in the larger size.
     */
    private void showOrderAmount(TextView orderAmountText) {
        orderAmountText.setVisibility(View.VISIBLE);
        BigDecimal amount = BaseData.originalAmount;
        SpannableString spannableString = new SpannableString("¥ " + amount);
        spannableString.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(40, true), 2, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        orderAmountText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        orderAmountText.setText(spannableString);
    }

    /**
     * A null or empty name hides the field, but the content is still set.
     */
    public void setNameContent(String name) {
        if (nameInput != null) {
            nameInput.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            updateViews(getView());
            nameInput.setContent(name);
        }
    }

    /** Marks the card number as wrong (red) until it is typed again. */
    public void setCardError(boolean error) {
        if (cardInput != null) {
            cardInput.getEditText().setTextColor(error ? 0xffe53935 : 0xff333333);
        }
    }

    public void setCardNumber(String cardNumber) {
        if (cardInput != null) {
            cardInput.getEditText().setText(cardNumber);
        }
    }

    /**
     * A passed-in map is modified in place: bizNo and isRealName are added, overwriting any keys
     * with those names. Every event is logged under cardBind / addCard.
     */
    public void trackBindEvent(String area, String target, String eventCode, Map<String, String> params) {
        Map<String, String> templatePrarams;
        if (params == null) {
            templatePrarams = new HashMap<>();
        } else {
            templatePrarams = params;
        }
        templatePrarams.put("bizNo", BaseData.getBus().orderId);
        templatePrarams.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("cardBind", "addCard",
                area, target, eventCode, templatePrarams);
    }

    private void createPromptFragment(String msg) {
        // An existing prompt is kept as is, so only the first message ever takes effect.
        if (promptFragment != null) return;

        // A prompt already held by the fragment manager under promptTag is reused before a new one
        // is built.
        promptFragment = (TitleMessageFragment) getActivity().getSupportFragmentManager().findFragmentByTag
                (promptTag);
        if (promptFragment == null) {

            promptFragment = new TitleMessageFragment.Builder()
                    .setMsg(msg)
                    .setLinkfyAll(true)
                    .setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                        @Override
                        public void doneClick() {
                            // Only a CardPayActivity host is finished and notified with
                            // USER_ABORT. With any other host, the done click does nothing here.
                            if (getActivity() instanceof CardPayActivity) {
                                getActivity().finish();
                                ((CardPayActivity) getActivity()).exitNotify(ErrorConstant.CUSTOM_CODE
                                        .USER_ABORT);
                            }
                        }
                    }).build();
        }
    }

    /**
     * The clickable span opens the bank list for cardType in show mode, and only does so when the
     * host is a FragmentLayoutActivity.
     */
    public void showSupportBanks(ArrayList<SupportCardTypeObj> supportCardTypeObjs, final String cardType) {

        UiUtil.makeSupportBanksShortDisplay(supportCardTypeObjs, supportBankInfoText, supportBankTipText,
                new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
                    @Override
                    public void onClick(View widget) {
                        if (getActivity() instanceof FragmentLayoutActivity) {
                            ChooseCardBankFragment fragment = ChooseCardBankFragment.getInstance_ShowMode(cardType);
                            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
                        }
                    }
                });
    }

    /**
     * A null list changes nothing. Otherwise each call appends a new layout to oneClickLayout and
     * switches the guide text to the one-key tip, which requires initViews to have run.
     */
    public void showOneKeyCards(final ArrayList<SupportAddBank> supportAddBanks) {
        if (supportAddBanks != null) {
            OneClickAddCardLayout oneClickAddCardLayout = new NoCardBankAddLayout(getContext());

            oneClickAddCardLayout.update(supportAddBanks);

            oneClickLayout.addView(oneClickAddCardLayout, oneClickAddCardLayout.getAddCardLayoutParams());

            guideText.setText(R.string.epaysdk_onekey_addcard_num_tip);
        }
    }

    public void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
    }

    /**
     * With isEncryt true, it shows a masked number such as "**** **** **** 1234" for tail "1234",
     * locks editing and hides the tips icon. Otherwise it only sets the hint, formatted with
     * cardTail.
     */
    public void setCardTail(String cardTail, boolean isEncryt) {
        if (cardInput != null) {
            if (isEncryt) {
                cardInput.setContent("**** **** **** " + cardTail);
                cardInput.disEnabledEditText();
                cardInput.findViewById(R.id.ivTips).setVisibility(View.GONE);
            } else {
                cardInput.setHint(
                        getString(R.string.epaysdk_pls_input_tail_cardnum, cardTail)
                );
            }
        }
    }

}
