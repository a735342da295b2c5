/*
 * Lists the order's discounts from PayData and lets the user pick one. A tap marks only that row,
 * records its id through PayConstants by type, and asks get_pay_amount.htm to price the order with
 * the current pay method. On success the returned amounts become BaseData's and the subclass
 * returns to the pay page. Subclasses supply the layout and the way back.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order's discounts (red packets, vouchers, promotions) to choose one of; the choice is priced
 * by the server (get_pay_amount.htm) before the pay page comes back.
 */
public abstract class BaseDiscountDetailFragment extends SdkFragment {
    protected DiscountAdapter discountAdapter;
    protected ListView list;
    protected TextView desc;
    protected View noDiscount;

    /** The page's view, with list, desc and noDiscount set. */
    public abstract View prepareView(LayoutInflater inflater);

    /** Back to the pay page; isPaymentDone: a choice was made and priced. */
    protected abstract void backToPayPage(boolean isPaymentDone);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = prepareView(inflater);
        // A null list is treated as empty, so the page shows noDiscount instead of failing.
        List<HomeData.Discount> discounts = PayData.discounts == null ? new ArrayList<>() : PayData.discounts;
        if (discounts.isEmpty()) {
            noDiscount.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            noDiscount.setVisibility(View.GONE);
            // The adapter keeps PayData's own list, not a copy, so marks set by taps land on the
            // shared discounts.
            discountAdapter = new DiscountAdapter(discounts);
            list.setAdapter(discountAdapter);
            list.setOnItemClickListener((parent, v, position, id) -> discountAdapter.select(position));
        }
        return view;
    }

    /** Prices the order with the discount chosen (or none), then goes back to pay. */
    void choose(HomeData.Discount discount) {
        // A null discount clears the choice: id and type are null, so all three selected ids
        // become null and discountId is null.
        String id = discount == null ? null : discount.id;
        String type = discount == null ? null : discount.type;
        // At most one of the three ids is set, chosen by type; for example, a voucher with id v1
        // gives (null, v1, null). An unknown type sets none, but its id is still sent.
        PayConstants.setSelected("hongbao".equals(type) ? id : null, "voucher".equals(type) ? id : null,
                "promotion".equals(type) ? id : null);
        JSONObject json = new JsonBuilder().build();
        // Only a Card is priced as quickpay with its quick-pay id; any other chooser, null
        // included, is priced as balance.
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(json, "paymethod", "quickpay");
            LogicUtil.jsonPut(json, "cardId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        } else {
            LogicUtil.jsonPut(json, "paymethod", "balance");
        }
        LogicUtil.jsonPut(json, "discountId", id);
        // Only success is handled here: backToPayPage runs after a successful answer, while the
        // marks and the PayConstants choice are set before the request.
        HttpClient.startRequest("get_pay_amount.htm", json, false, getActivity(), new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity activity, GetPayAmount result) {
                // BaseData's amounts are updated before leaving, so the pay page can read the
                // priced ones.
                result.initAmountData();
                backToPayPage(true);
            }
        });
    }

    public class DiscountAdapter extends BaseAdapter {
        private final List<HomeData.Discount> discounts;

        DiscountAdapter(List<HomeData.Discount> discounts) {
            this.discounts = discounts;
        }

        /**
         * Marks only the tapped row, so at most one discount stays marked, then prices it at once;
         * each tap sends its own request.
         */
        void select(int position) {
            for (int i = 0; i < discounts.size(); i++) {
                discounts.get(i).isMark = i == position;
            }
            notifyDataSetChanged();
            choose(discounts.get(position));
        }

        /** No discount is used. */
        public void notifyNothingSelected() {
            for (HomeData.Discount d : discounts) {
                d.isMark = false;
            }
            notifyDataSetChanged();
            choose(null);
        }

        @Override
        public int getCount() {
            return discounts.size();
        }

        @Override
        public HomeData.Discount getItem(int position) {
            return discounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only if it is a CheckedTextView, and otherwise inflates the
            // platform's single-choice row.
            CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                    : (CheckedTextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            HomeData.Discount d = discounts.get(position);
            // The text is the name, two spaces, a minus sign and the amount: name Coupon with
            // amount 5 gives "Coupon  -¥5", and a null field prints as "null".
            view.setText(d.name + "  -¥" + d.amount);
            view.setChecked(d.isMark);
            return view;
        }
    }
}
