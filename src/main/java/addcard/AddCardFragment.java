/*
 * A card-number entry screen whose behaviour is set by the AddCardConfig from the host activity.
 * onCreate reads that config only when the activity implements ICardConfigMade. It then picks a
 * presenter by config.type: 4 gives BankUpgradePresenter, 8 gives CardResignPresenter, and any
 * other value gives BaseCardPresenter. Without a config it sends an error event to the "card"
 * controller instead. The presenter drives the screen through the public setters, and the view
 * fields those setters use are only assigned in initViews. The Next button passes the raw card
 * input to the presenter, and every tracked event carries the isRealName flag.
 */
package addcard;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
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
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCardFragment extends FullSdkFragment implements View.OnClickListener {

    /**
     * The view fields stay null until initViews runs, so setNextEnabled, setUpgradeTip and
     * showSupportBanks need initViews to have run first.
     */
    Button nextButton;
    TextView upgradeTipText;
    TextView supportBankTipText;
    TextView supportBankInfosText;
    private View rootView;
    private LinearLayout rootLayout;
    private LinearLayout oneClickContainer;
    private TextView guideText;
    private InputItemLayout nameInput;
    private InputItemLayout cardInput;
    private View fillingView;

    /**
     * Stays null when the host activity does not implement ICardConfigMade; then no presenter is
     * created and initViews returns without binding any view.
     */
    private AddCardConfig config = null;

    /**
     * Chosen once in onCreate from config.type, told in onViewCreated whether the name comes
     * first, and released in onDestroy.
     */
    private Presenter presenter;

    /**
     * @param module  页面模块
     * @param element 页面元素
     * @param action  页面动作
     * @param map
     */
    public void trackEvent(String module, String element, String action, Map<String, String> map) {
        // Callers may pass null. A map they pass in is changed in place, since isRealName and
        // possibly bizNo are added to it.
        if (map == null) {
            map = new HashMap<>();
        }

        // Only type 8, the type that selects CardResignPresenter, adds bizNo, taken from the card
        // held by the "card" controller. If the controller or its card is missing, the key is left
        // out.
        if (config != null && config.type == 8) {
            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null) {
                Card card = controller.card;
                if (card != null) {
                    map.put("bizNo", card.getBankQuickPayId());
                }
            }
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        // Every event is sent under category cardBind and page addCard, with isRealName as "true"
        // or "false".
        EpayDaTrackUtil.trackEvent("cardBind", "addCard", module, element, action, map);
    }

    public void showSupportBanks(ArrayList<SupportCardTypeObj> rawSupportBanks, final String bankIds) {
        // The link opens ChooseCardBankFragment in show mode for bankIds only when the host is a
        // FragmentLayoutActivity; in any other host a click does nothing.
        EpayClickableSpan span = new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
            @Override
            public void onClick(View widget) {
                if (getActivity() instanceof FragmentLayoutActivity) {
                    ChooseCardBankFragment chooseBankFragment = ChooseCardBankFragment.getInstance_ShowMode(bankIds);
                    ((FragmentLayoutActivity) getActivity()).setContentFragment(chooseBankFragment);
                }
            }
        };
        UiUtil.makeSupportBanksShortDisplay(rawSupportBanks, supportBankInfosText, supportBankTipText, span);
    }

    public void showOneClickCards(ArrayList<SupportAddBank> supportAddBanks) {
        // A null list leaves the container empty and keeps the guide text from initViews.
        // Otherwise a one-click card view is appended and the guide text is replaced.
        if (supportAddBanks != null) {
            OneClickAddCardLayout oneClickCardView = new OneClickAddCardView(getContext());
            oneClickCardView.update(supportAddBanks);
            oneClickContainer.addView(oneClickCardView, oneClickCardView.getAddCardLayoutParams());
            guideText.setText(R.string.epaysdk_onekey_addcard_num_tip);
        }
    }

    public void setCardTail(String tail, boolean locked) {
        if (cardInput != null) {
            // When locked, the tail is shown behind a mask (tail "1234" shows "**** **** ****
            // 1234"), editing is turned off and the ivTips icon is hidden. When unlocked, only the
            // hint mentions the tail.
            if (locked) {
                cardInput.setContent("**** **** **** " + tail);
                cardInput.disEnabledEditText();
                cardInput.findViewById(R.id.ivTips).setVisibility(View.GONE);
            } else {
                cardInput.setHint(getString(R.string.epaysdk_pls_input_tail_cardnum, tail));
            }
        }
    }

    public void setCardNumber(String cardNumber) {
        // Does nothing when called before initViews has assigned cardInput.
        if (cardInput != null) {
            cardInput.getEditText().setText(cardNumber);
        }
    }

    public void setCardHint(String hitString) {
        cardInput.setHint(hitString);
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    protected int epayLogoBg() {
        return 0;
    }

    @Override
    protected void back(View view) {
        super.back(view);
        // The back click is tracked after the base class has handled it.
        trackEvent("topNavigationBar", "back", "click", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addcardnum_next_c) {
            // Hides the keyboard before the button is disabled and the input handed over.
            LogicUtil.hideSoftInput(getActivity());

            if (presenter != null) {
                // Next stays disabled after a click, so turning it back on is left to the
                // presenter through setNextEnabled.
                nextButton.setEnabled(false);
                presenter.onCardNumberInput(cardInput.getContent());
            } else {
                // Reached only when onCreate found no config; the user sees a toast and the error
                // code EP0403 is uploaded.
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0403");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked before config is read, so the enter event never carries bizNo, even for type 8.
        trackEvent(null, null, "enter", null);

        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        if (config != null) {
            // Config types 4 and 8 have their own presenters, and every other type falls back to
            // BaseCardPresenter.
            switch (config.type) {
                case 4:
                    presenter = new BankUpgradePresenter(this);
                    break;
                case 8:
                    presenter = new CardResignPresenter(this);
                    break;
                default:
                    presenter = new BaseCardPresenter(this);
                    break;

            }
        } else {
            // No presenter exists on this path, so a later Next click shows the toast from
            // onClick.
            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initViews and the keyboard listener look up views through it.
        rootView = inflater.inflate(R.layout.epaysdk_actv_addcard_num, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // A missing config counts as showing the name on the first page.
            presenter.setShowNameFirst(config == null || config.isShowNameFirstPage);
        }
    }

    public void showFillingArea() {
        // Shows the form, then after the next layout pass fixes fillingView at its measured height
        // with weight 0 so it no longer stretches.
        rootLayout.setVisibility(View.VISIBLE);
        fillingView.post(new Runnable() {
            @Override
            public void run() {//事件需要在fillingView设置高度后才能执行
                // This runs only while fillingViewHeight is 0. If the view still measures 0,
                // nothing is changed and a later call can try again.
                if (fillingViewHeight == 0) {
                    fillingViewHeight = fillingView.getHeight();
                    if (fillingViewHeight == 0) {
                        return;
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fillingView.getLayoutParams();
                    params.height = fillingViewHeight;
                    params.weight = 0;
                    fillingView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Height of the visible window on the previous layout pass, 0 before the first. A drop means
     * the keyboard has opened.
     */
    private int lastWindowHeight = 0;
    /**
     * Once non-zero, the filling view has a fixed height and the keyboard auto-scroll is skipped.
     */
    private int fillingViewHeight = 0;

    private void watchKeyboardLayout() {//键盘弹起的时候自动滑动
        // Registered from initViews. The listener runs on every global layout of rootView for as
        // long as the fragment lives.
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    // the observer got before the view was attached died when it was attached
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                if (!isVisible()) {//页面不可见时不予以处理
                    return;
                }
                try {
                    View decorView = getActivity().getWindow().getDecorView();
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);//拿到可显示区域的大小/位置/长宽等信息，放在rect中
                    // Height of the part of the window not covered by system bars or the keyboard.
                    int height = rect.bottom - rect.top;
                    if (height == lastWindowHeight) {//高度没有变化
                        return;
                    }
                    // Scrolls only when the visible area shrank and the filling view is not yet
                    // fixed. The first pass compares against 0, so it never scrolls. The 70dp
                    // scroll is posted 160 ms later and skipped if the scroll view is missing or
                    // the context is gone by then.
                    if (height < lastWindowHeight && fillingViewHeight == 0) {
                        final ScrollView scrollView = (ScrollView) findV(R.id.scrollView);
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView == null) {
                                    return;
                                }
                                if (getContext() != null) {
                                    scrollView.smoothScrollBy(0, UiUtil.dp2px(getContext(), 70));//内容上移70
                                }
                            }
                        }, 160);
                    }
                    // Stored even when no scroll happened, so the next pass compares against the
                    // latest height.
                    lastWindowHeight = height;

                    // Every height change with card input reports its length and at most its first
                    // 6 characters (its BIN). A 16-character entry sends cardNum 16 plus 6 characters.
                    if (cardInput != null && !TextUtils.isEmpty(cardInput.getContent())) {//上报卡号输入部分的事件
                        Map<String, String> map = new HashMap<>();
                        String cardNumber = cardInput.getContent();
                        map.put("cardNum", String.valueOf(cardNumber.length()));
                        map.put("cardPrefix", cardNumber.length() > 6 ? cardNumber.substring(0, 6) : cardNumber);
                        trackEvent("normalBind", "cardNoInput", "input", map);
                    }
                } catch (Exception e) {
                    // Any failure in a pass is reported as EP0411 and does not reach the layout
                    // pass.
                    ExceptionUtil.handleException(e, "EP0411");
                }
            }
        });
    }

    public void initViews() {
        // Without config, returns before the keyboard listener is registered or any view field is
        // assigned.
        if (config == null) {
            return;
        }
        watchKeyboardLayout();
        rootLayout = rootView.findViewById(R.id.ll_addcard_num_root);
        oneClickContainer = rootView.findViewById(R.id.ll_one_click_add_card);

        final TextView top_guide = (TextView) findV(R.id.tv_addcard_top_guide);//顶部文字
        top_guide.setText(config.titleFirstPage);

        guideText = (TextView) findV(R.id.tv_addcardnum_guide);//底部提示
        guideText.setText(config.tipsFirstPage);

        nextButton = (Button) findV(R.id.btn_addcardnum_next_c);
        nextButton.setOnClickListener(this);
        EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(nextButton);
        nameInput = (InputItemLayout) findV(R.id.input_name);
        cardInput = (InputItemLayout) findV(R.id.input_card);

        // Config types 5, 6 and 7 turn the card field's tip off.
        if (config.type == 6
                || config.type == 7
                || config.type == 5) {
            cardInput.setTip(false);
        }

        // The name row is filled in up front only when a user name is already known and the config
        // shows names on the first page.
        if (!TextUtils.isEmpty(BaseData.userName) && config.isShowNameFirstPage) {//首页显示姓名时在登录态，提前显示姓名
            nameInput.setVisibility(View.VISIBLE);
            findV(R.id.middle_divider).setVisibility(View.VISIBLE);

            updateViews(getView()); //针对首页的姓名输入框，手动的update显示/隐藏属性作处理

            nameInput.setContent(BaseData.userName);
        }

        // The same EditBindButtonUtil built around nextButton is attached to the card input here.
        cardInput.bindButton(editBindButtonUtil);

        upgradeTipText = (TextView) findV(R.id.tvUpgradeTip);
        supportBankTipText = (TextView) findV(R.id.tv_support_bank_tip);
        supportBankInfosText = (TextView) findV(R.id.tv_support_bank_infos);
        // Assigned last; showFillingArea posts to this view.
        fillingView = findV(R.id.view_filling);
    }

    public void setUserName(String userName) {
        // The name row and divider are shown only for a non-empty name when the config allows
        // names on the first page. The content is set either way.
        int visible = TextUtils.isEmpty(userName) || !config.isShowNameFirstPage ? View.GONE : View.VISIBLE;
        nameInput.setVisibility(visible);
        findV(R.id.middle_divider).setVisibility(visible);
        nameInput.setContent(userName);

        updateViews(getView());
    }


    public void setUpgradeTip(String upgradeTip, String lightedText) {
        if (!TextUtils.isEmpty(upgradeTip)) {
            upgradeTipText.setVisibility(View.VISIBLE);
            // Highlights the first occurrence only. For example, "Upgrade now for free" with
            // "free" gets the style on characters 16 to 20, and EXCLUSIVE_INCLUSIVE lets text
            // typed at the end take the style too.
            if (!TextUtils.isEmpty(lightedText) && upgradeTip.contains(lightedText)) {//为高亮文字设置高亮显示
                int lightStart = upgradeTip.indexOf(lightedText);
                int lightEnd = lightStart + lightedText.length();
                SpannableString span = new SpannableString(upgradeTip);

                span.setSpan(new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight), lightStart, lightEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                upgradeTipText.setText(span);
            } else {
                upgradeTipText.setText(upgradeTip);
            }
        } else {
            // An empty or null tip hides the view instead of showing blank text.
            upgradeTipText.setVisibility(View.GONE);
        }
    }

    /**
     * The contract for the three presenters chosen in onCreate. onCardNumberInput gets the raw
     * card field content on Next, and release runs in onDestroy.
     */
    public interface Presenter {

        void setShowNameFirst(boolean isShowNameFirstPage);

        void onCardNumberInput(String cardNumber);

        void release();
    }

}
