/*
 * Lists every bank of one-step binding, read back from the JSON list in its arguments (as
 * OneClickAddCardLayout writes it). Tapping a bank turns it back into JSON through
 * SupportAddBank.toString and hands that to CardBankDetailHelper to open the bank's page.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SupportAddBank;

import java.util.List;

/** All banks of one-step binding (their JSON in "epay_bundle_bank_json"); a tap opens the bank. */
public class CardBankListFragment extends FullSdkFragment {

    public static CardBankListFragment getInstance(String content) {
        CardBankListFragment fragment = new CardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("epay_bundle_bank_json", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FragmentTitleBar titleBar = new FragmentTitleBar(inflater.getContext());
        titleBar.setTitle("选择银行");
        titleBar.setBackShow(true);
        titleBar.setBackListener(this::back);
        root.addView(titleBar);
        ListView list = new ListView(inflater.getContext());
        CardBankListAdapter adapter = new CardBankListAdapter();
        // With no arguments or no JSON, the list stays empty, since setBanks takes null as no
        // banks.
        String json = getArguments() == null ? null : getArguments().getString("epay_bundle_bank_json");
        List<SupportAddBank> banks = json == null ? null
                : SdkGson.getGson().fromJson(json, new TypeToken<List<SupportAddBank>>() { }.getType());
        adapter.setBanks(banks);
        adapter.setOnItemClickListener(bank -> jumpToCardBankDetail(bank.toString()));
        list.setAdapter(adapter);
        root.addView(list);
        rootView = root;
        return root;
    }

    /**
     * Protected so a subclass can open its own detail page. The cast requires the host activity to
     * be a FragmentLayoutActivity.
     */
    protected void jumpToCardBankDetail(String bankJson) {
        new CardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), bankJson);
    }
}
