/*
 * Shows one bank of one-step binding, whose JSON rides in the arguments. A
 * CardBankDetailPresenter, made in onViewCreated once the views exist, reads that JSON and calls
 * back into this page to list the card types and turn the next button on or off. Tapping a card
 * type hands it to the presenter and enables next. Next, help and each resume are all passed to
 * the presenter.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;

import java.util.Map;

/**
 * A bank of one-step binding: its card types to choose from, its agreements, and "next", which
 * opens the bank's form (or its app).
 */
public class CardBankDetailFragment extends FullSdkFragment {
    protected CardBankDetailPresenter presenter;
    private RadioGroup cardChoose;
    private Button nextButton;
    private FragmentTitleBar titleBar;

    public static FullSdkFragment getInstance(String bankJson) {
        return setArguments(new CardBankDetailFragment(), bankJson);
    }

    /**
     * Accepts any CardBankDetailFragment, so a subclass can reuse it with its own instance. The
     * JSON is stored under "addcard_support_banks".
     */
    protected static FullSdkFragment setArguments(CardBankDetailFragment fragment, String bankJson) {
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Protected so a subclass can use its own presenter. It must run before initArguments and
     * before any tap, because every handler here calls the presenter.
     */
    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new FragmentTitleBar(inflater.getContext());
        titleBar.setTitle("选择银行卡类型");
        titleBar.setBackShow(true);
        titleBar.setBackListener(this::back);
        titleBar.getRightText().setText("帮助");
        // presenter is read when help is tapped, not now, so its being unset during onCreateView
        // does no harm.
        titleBar.getRightText().setOnClickListener(v -> WebViewActivity.launch(getContext(), presenter.getHelpAddress()));
        root.addView(titleBar);
        cardChoose = new RadioGroup(inflater.getContext());
        root.addView(cardChoose);
        nextButton = new Button(inflater.getContext());
        nextButton.setText("下一步");
        // Stays off until a card type is tapped in updataCardChooseLayout or setButtonEnable turns
        // it on.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> presenter.doneClick());
        root.addView(nextButton);
        rootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        presenter.initArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.hostResume();
        }
    }

    /** Lists the bank's card types; choosing one makes it the card to bind. */
    public void updataCardChooseLayout(SupportAddBank bank) {
        // Cleared first, so a second call replaces the rows instead of adding to them. A null bank
        // or null card list leaves the group empty.
        cardChoose.removeAllViews();
        if (bank == null || bank.cards == null) {
            return;
        }
        for (final SupportBankCard card : bank.cards) {
            RadioButton item = new RadioButton(getContext());
            // The label is the bank name followed by the card type name, falling back to the raw
            // cardType when no name is given.
            item.setText(bank.bankName + " " + (card.cardTypeName != null ? card.cardTypeName : card.cardType));
            item.setOnClickListener(v -> {
                // card is captured per row, so each button selects its own card.
                presenter.setSelectedCard(card);
                nextButton.setEnabled(true);
            });
            cardChoose.addView(item);
        }
    }

    public void setRightShow(boolean show) {
        if (show) {
            titleBar.getRightText().show();
        } else {
            // GONE, so the hidden right text takes no space in the title bar.
            titleBar.getRightText().setVisibility(View.GONE);
        }
    }

    public void setButtonEnable(boolean enable) {
        nextButton.setEnabled(enable);
    }

    public void trackData(String area, String target, String eventCode, Map<String, String> params) {
        // Events are filed under the fixed "bindCard" and "bankDetail" names; the caller supplies
        // the rest.
        EpayDaTrackUtil.trackEvent("bindCard", "bankDetail", area, target, eventCode, params);
    }
}
