/*
 * Shows the prepaid-card deduction choice. A tappable row toggles the static PrepayInfo.selected
 * flag, and refreshPrepay redraws the check icon, the deduction text and the card list from
 * PayData.prepayInfo. The list's scroll listener shows a divider under the title once the first
 * row has moved up past a threshold. The back button dismisses the fragment and asks a
 * PayingActivity host to return to payment. Entering, each toggle and going back are all tracked.
 */
package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * 预付卡抵扣选择页面
 */
public class PrepayFragment extends SdkFragment {
    private ListView prepayList;
    private View flagView;
    private TextView discountText;
    private BaseAdapter adapter;
    private FragmentTitleBar titleBar;
    private View dividerView;
    /**
     * The pixel offset that decides the divider. The default of 20 is replaced by 8 dp in
     * onCreateView.
     */
    private int scrollThreshold = 20;
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                totalItemCount) {
            // Only checked while the first row is the top child. Once it scrolls away, the divider
            // keeps its last state. At density 2, the threshold is 16 px, so a top of -16 shows
            // the divider and -10 hides it.
            if (firstVisibleItem == 0) {
                final View topEntry = view.getChildAt(0);
                if (topEntry != null) {
                    int allScroll = topEntry.getTop();
                    setDividerVisible(allScroll <= -scrollThreshold);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATrackUtil.trackEvent("enter", "pay", "payEpayCard", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_prepay, null);
        prepayList = view.findViewById(R.id.lv_prepay);
        titleBar = view.findViewById(R.id.ftb);
        flagView = view.findViewById(R.id.v_prepay_flag);
        discountText = view.findViewById(R.id.tv_prepay_discount);
        dividerView = view.findViewById(R.id.v_divier);
        scrollThreshold = UiUtil.dp2px(getActivity(), 8);
        flagView.setBackgroundResource(R.drawable.epaysdk_icon_not_choose);

        PrepayInfo prepayInfo = PayData.prepayInfo;
        // The toggle row only gets a listener when the info exists and isUseable. Otherwise the
        // flag cannot be changed from this screen.
        if (prepayInfo != null && prepayInfo.isUseable) {
            view.findViewById(R.id.ll_prepay_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is a static field of PrepayInfo, so it persists across instances of
                    // this fragment and is not reset here.
                    PrepayInfo.selected = !PrepayInfo.selected;
                    refreshPrepay(PayData.prepayInfo);

                    DATrackUtil.trackEvent(PrepayInfo.selected ? "useCardClicked" : "notUseCardClicked",
                            "pay", "payEpayCard", null);
                }
            });
        }

        titleBar.setBackShow(true);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is dismissed first, and then a PayingActivity host is sent back to
                // the payment view.
                dismissAllowingStateLoss();
                if (getActivity() instanceof PayingActivity) {
                    ((PayingActivity) getActivity()).backToPay();
                }
                DATrackUtil.trackEvent("backButtonClicked", "pay", "payEpayCard", null);
            }
        });

        // PayData.prepayInfo is only dereferenced here when present, like the click listener
        // above.
        if (prepayInfo != null) {
            adapter = new PrepayCardAdapter(getActivity(), prepayInfo.precardList);
            prepayList.setAdapter(adapter);
        }
        // Called even with no info, in which case refreshPrepay reports EP1946_P and the default
        // unchecked icon stays.
        refreshPrepay(prepayInfo);
        prepayList.setOnScrollListener(scrollListener);

        return view;
    }


    /**
     * The adapter exists whenever the info is non-null, so the early return protects the
     * notifyDataSetChanged call. When not selected, the discount shows "0.00" instead of
     * deductionAmount.
     */
    private void refreshPrepay(PrepayInfo prepayInfo) {
        if (prepayInfo == null) {
            ExceptionUtil.uploadSentry("EP1946_P");
            return;
        }
        flagView.setBackgroundResource(PrepayInfo.selected ? R.drawable.epaysdk_icon_choose : R
                .drawable.epaysdk_icon_not_choose);
        if (PrepayInfo.selected) {
            discountText.setText(getString(R.string.epaysdk_momey_discount, prepayInfo.deductionAmount));
        } else {
            discountText.setText(getString(R.string.epaysdk_momey_discount, "0.00"));
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Visibility is changed only when it differs, because onScroll calls this on every scroll
     * event while the first row is on top.
     */
    private void setDividerVisible(boolean visible) {
        if (visible) {
            if (dividerView.getVisibility() != View.VISIBLE) {
                dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dividerView.getVisibility() != View.GONE) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }
}
