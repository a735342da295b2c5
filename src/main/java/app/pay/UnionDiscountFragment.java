package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.List;

/**
 * The union-pay discounts of the order: one can be chosen (or none), then the pay page comes back.
 */
public class UnionDiscountFragment extends SdkFragment implements CouponChoiceHost, IFullScreenFragment {
    private CouponAdapter adapter;

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_discount_detail, null);
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setBackListener(v -> hideCouponChoice());
        final List<InstallmentInfo.CouponInfo> coupons = PayData.unionCoupons;
        int selected = -1;
        if (coupons != null) {
            for (int i = 0; i < coupons.size(); i++) {
                if (coupons.get(i).isMark) {
                    selected = i;
                }
            }
        }
        adapter = new CouponAdapter(this);
        adapter.setCoupons(coupons, selected);
        adapter.setSelectListener(position -> {
            for (int i = 0; i < coupons.size(); i++) {
                coupons.get(i).isMark = i == position;
            }
            PayConstants.setSelected(PayConstants.getSelectedRedPaperId(),
                    position < 0 ? null : coupons.get(position).discountId, PayConstants.getSelectedPromotionId());
        });
        ListView list = view.findViewById(R.id.lvDiscount);
        list.setAdapter(adapter);
        view.findViewById(R.id.ll_no_discount).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void hideCouponChoice() {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).showPayPage();
        }
    }
}
