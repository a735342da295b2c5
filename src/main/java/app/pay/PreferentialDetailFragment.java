/*
 * Full-screen discount-detail page built on BaseDiscountDetailFragment. prepareView inflates the
 * layout, wires a back button and a right-side text action, and assigns the base class's list,
 * desc and noDiscount views. onCreateView wraps the base class's view in a
 * MockDialogFragmentLayout. Every exit to the pay page goes through backToPayPage, which records a
 * back event unless payment is done.
 */
package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.ui.BaseDiscountDetailFragment;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class PreferentialDetailFragment extends BaseDiscountDetailFragment implements IFullScreenFragment {

    public static PreferentialDetailFragment newInstance() {
        return new PreferentialDetailFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    protected void backToPayPage(boolean isPaymentDone) {
        // Only exits where payment is not done are tracked as backButtonClicked; both paths return
        // to the pay page when the fragment is hosted in PayingActivity.
        if (!isPaymentDone) {
            trackDetailEvent("backButtonClicked");
        }
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).showPayPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackDetailEvent("enter");
    }

    @Override
    public View prepareView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.epaysdk_frag_discount_detail, null);
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setCloseShow(false);
        titleBar.setBackShow(true);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPayPage(false);
            }
        });

        FragmentTitleBar.TextIcon rightText = titleBar.getRightText();
        rightText.show();
        rightText.setText("暂不使用");
        rightText.setTextColor(getResources().getColor(R.color.epaysdk_v2_low_primary));

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a discount adapter, the tap clears the selection through that adapter;
                // without one, it goes back and is tracked as a back press.
                if (discountAdapter != null) {
                    discountAdapter.notifyNothingSelected();
                } else {
                    backToPayPage(false);
                }
            }
        });

        // Assigns the base class's list, desc and noDiscount fields from this layout.
        list = view.findViewById(R.id.lvDiscount);
        desc = view.findViewById(R.id.tvDesc);
        noDiscount = view.findViewById(R.id.ll_no_discount);
        return view;
    }

    private void trackDetailEvent(String action) {
        DATrackUtil.trackEvent(action, "pay", "preferentialDetail", null);
    }
}
