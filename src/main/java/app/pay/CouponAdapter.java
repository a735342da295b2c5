/*
 * List adapter that shows each coupon's name with a chosen or not-chosen icon, and works with a
 * host that hides the coupon choice and a listener that is told the picked index. The list and
 * selected index arrive together through setCoupons, which does not notify, so rows redraw only
 * after a later notifyDataSetChanged. Each icon follows the coupon's isMark flag rather than
 * selectedPosition, and a tap changes neither, so marks change only through code outside the tap
 * handler.
 */
package app.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseAdapter {

    private List<InstallmentInfo.CouponInfo> coupons = null;
    /**
     * -1 means no coupon is selected; it is set by setCoupons and reset by clearSelection.
     */
    int selectedPosition = -1;
    private CouponSelectListener listener;

    private CouponChoiceHost host;

    public CouponAdapter(CouponChoiceHost host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public InstallmentInfo.CouponInfo getItem(int i) {
        // Returns null for an index past the end instead of throwing.
        return coupons != null && coupons.size() > i ? coupons.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epaysdk_union_discount_item, null);
            viewHolder = new ViewHolder();
            viewHolder.contentLayout = view.findViewById(R.id.llContent);
            viewHolder.nameView = view.findViewById(R.id.tvDiscountName);
            viewHolder.chooseIcon = view.findViewById(R.id.ivChoose);
            viewHolder.divider = view.findViewById(R.id.divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // getView is only called for positions below getCount, so coupons is non-null here.
        InstallmentInfo.CouponInfo couponInfo = coupons.get(i);
        viewHolder.chooseIcon.setBackgroundResource(couponInfo.isMark ?
                R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        viewHolder.nameView.setText(couponInfo.discountName);
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice panel is hidden on every tap, but the listener fires only when a row
                // other than selectedPosition is tapped, so tapping the current coupon just closes
                // the panel.
                host.hideCouponChoice();
                if (selectedPosition != i && listener != null) {
                    listener.onSelected(i);
                }

                notifyDataSetChanged();
            }
        });
        // Only the last row hides its divider: with three coupons, row 2 has none while rows 0 and
        // 1 show one. Both branches set visibility because recycled views keep their old state.
        if (i == getCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setCoupons(List<InstallmentInfo.CouponInfo> coupons, int selectedPosition) {
        // A null list is replaced by an empty one, so coupons is non-null after this call.
        this.coupons = coupons == null ? new ArrayList<InstallmentInfo.CouponInfo>() : coupons;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        if (selectedPosition != -1) {
            // Requires selectedPosition to index the current list; the listener then receives -1.
            // Nothing happens when the selection is already -1.
            coupons.get(selectedPosition).isMark = false;
            selectedPosition = -1;
            if (listener != null) {
                listener.onSelected(selectedPosition);
            }

        }
    }

    private static class ViewHolder {
        public LinearLayout contentLayout;
        public TextView nameView;
        public ImageView chooseIcon;
        public View divider;
    }

    public interface CouponSelectListener {
        void onSelected(int position);
    }
}
