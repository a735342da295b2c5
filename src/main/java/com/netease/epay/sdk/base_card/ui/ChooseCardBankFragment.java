/*
 * Lists bank names in one of two modes, chosen by the "select" argument. In show mode it asks
 * query_support_banks.htm for the given card type and only displays the answer, so taps do
 * nothing. In select mode it parses the banks from its arguments, and a tap sends an in-app
 * broadcast with that bank's id and then goes back. Both modes fill the list through show, which
 * keeps the bank objects and the adapter's names in step by index.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banks cards can be bound with. Show mode lists them for a card type (asked of the server);
 * select mode lists the banks given, and the one tapped is broadcast
 * ("com.netease.epay.sdk.choose.bank", bankId) before going back.
 */
public class ChooseCardBankFragment extends FullSdkFragment {
    public static final String ACTION_CHOSEN = "com.netease.epay.sdk.choose.bank";
    private final List<SupportCardTypeObj> banks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Show mode sets no "select", so getBoolean reads false there.
     */
    public static ChooseCardBankFragment getInstance_ShowMode(String cardType) {
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cardType", cardType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChooseCardBankFragment getInstance_SeclectMode(String supportBanksJson, String preSetBankId) {
        ChooseCardBankFragment fragment = new ChooseCardBankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("supportBanks", supportBanksJson);
        bundle.putString("bankId", preSetBankId);
        bundle.putBoolean("select", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FragmentTitleBar titleBar = new FragmentTitleBar(inflater.getContext());
        titleBar.setTitle("支持的银行");
        titleBar.setBackShow(true);
        titleBar.setBackListener(this::back);
        root.addView(titleBar);
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Read once here and captured by the tap handler below.
        final boolean select = getArguments().getBoolean("select");
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (select) {
                Intent intent = new Intent(ACTION_CHOSEN);
                // position indexes banks, which show fills in the same order as the adapter's
                // names.
                intent.putExtra("bankId", banks.get(position).bankId);
                // LocalBroadcastManager keeps the broadcast inside this app; receivers listen for
                // ACTION_CHOSEN.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                // The broadcast goes out first, so the id is already sent when this page closes.
                back(view);
            }
        });
        root.addView(list);
        rootView = root;
        if (select) {
            String json = getArguments().getString("supportBanks");
            // No JSON in select mode gives an empty list.
            show(json == null ? null : SdkGson.getGson().fromJson(json, new TypeToken<List<SupportCardTypeObj>>() { }.getType()));
        } else {
            JSONObject params = new JsonBuilder().build();
            // The request carries the JsonBuilder fields plus this page's cardType.
            LogicUtil.jsonPut(params, "cardType", getArguments().getString("cardType"));
            HttpClient.startRequest("query_support_banks.htm", params, false, getActivity(), new NetCallback<SupportBanks>() {
                @Override
                public void success(FragmentActivity activity, SupportBanks result) {
                    // A null answer clears the list, the same as an empty one.
                    show(result == null ? null : result.supportBanks);
                }
            });
        }
        return root;
    }

    private void show(List<SupportCardTypeObj> list) {
        // Both lists are cleared and refilled together, so an index always means the same bank in
        // each. A null list leaves the page empty.
        banks.clear();
        adapter.clear();
        if (list != null) {
            banks.addAll(list);
            for (SupportCardTypeObj bank : list) {
                adapter.add(bank.bankName);
            }
        }
    }

    /**
     * The shape of the server's answer: the banks listed under supportBanks.
     */
    static class SupportBanks {
        List<SupportCardTypeObj> supportBanks;
    }
}
