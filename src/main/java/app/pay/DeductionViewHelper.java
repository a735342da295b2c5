/*
 * Builds and tracks the deduction choices shown before a bank-card payment. bindDeduction inflates
 * the stub once, shows a coupon row and/or a gift-card row for each non-empty amount in the
 * message, and starts each shown row as selected. Clicks on a row flip its flag and icon. The IDs
 * taken from the deduction detail are kept in fields, and the getters return the coupon-side IDs
 * only while the coupon row is selected, so callers read them after binding and after the user has
 * made a choice.
 */
package app.pay;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base_pay.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.pay.R;

public class DeductionViewHelper {

    /**
     * Assigned only when the coupon row is shown, and after its click listener is attached; the
     * listener reads it at click time, when binding has finished.
     */
    private ImageView couponIcon;
    /**
     * False until binding finds a coupon amount, so the coupon-side getters return null when no
     * coupon row exists.
     */
    private boolean couponSelected;
    private String voucherId;
    private String promotionId;
    private boolean giftSelected;
    private View giftView;
    private View couponView;
    private ImageView giftIcon;
    private String hongbaoIds;
    private boolean hasRandomPromotion = false;
    private String randomPromotionDesc;

    public String getPromotionId(){
        return couponSelected ? promotionId : null;
    }
    public String getVoucherId(){
        return couponSelected ? voucherId : null;
    }

    public boolean isGiftSelected(){
        return giftSelected;
    }

    public boolean isRandomPromotionSelected(){
        return couponSelected && hasRandomPromotion;
    }

    /**
     * A ViewStub can be inflated only once, so this must be called once per stub. If both amounts
     * are empty, neither row is made visible and both selection flags stay false.
     */
    public void bindDeduction(ViewStub stubDeduction, GetDeductionByBankMsg msg) {
        View view = stubDeduction.inflate();
        int deductionCount = 0;
        if (!TextUtils.isEmpty(msg.couponDeductionAmount)) {
            ++deductionCount;
            couponSelected  = true;
            couponView = view.findViewById(R.id.ll_coupon);
            couponView.setVisibility(View.VISIBLE);
            couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is chosen from the old value before the flag is flipped: selected
                    // (true) shows the not-chosen icon, and the flag then becomes false.
                    couponIcon.setImageResource(couponSelected ? R.drawable.epaysdk_icon_not_choose : R.drawable.epaysdk_icon_choose);
                    couponSelected = !couponSelected;
                }
            });
            TextView tvCouponTip = view.findViewById(R.id.tvCouponTip);
            // With a random promotion, the tip shows the promotion's amount text if there is one,
            // or else a fixed string. Without one, it shows the coupon amount itself.
            if(msg.deductionDetail!=null && msg.deductionDetail.hasRandomPromotion){
                hasRandomPromotion = true;
                if(msg.deductionDetail.promotions!=null && !TextUtils.isEmpty(msg.deductionDetail.promotions.amountDesc)){
                    randomPromotionDesc = msg.deductionDetail.promotions.amountDesc;
                    tvCouponTip.setText(randomPromotionDesc);
                } else {
                    tvCouponTip.setText(R.string.epaysdk_use_epay_random_youhui);
                }
            } else {
                tvCouponTip.setText(msg.couponDeductionAmount);
            }
            couponIcon = view.findViewById(R.id.ivCouponTip);
        }

        if (!TextUtils.isEmpty(msg.precardDeductionAmount)) {
            ++deductionCount;
            giftSelected = true;
            giftView = view.findViewById(R.id.ll_gift);
            giftView.setVisibility(View.VISIBLE);
            giftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftIcon.setImageResource(giftSelected ? R.drawable.epaysdk_icon_not_choose : R.drawable.epaysdk_icon_choose);
                    giftSelected = !giftSelected;
                }
            });
            TextView giftTip = view.findViewById(R.id.tvGiftTip);
            giftTip.setText(msg.precardDeductionAmount);
            giftIcon = view.findViewById(R.id.ivGiftTip);
        }

        // The divider appears only when both the coupon row and the gift row were shown.
        if (deductionCount == 2) {
            view.findViewById(R.id.v_divier_disc).setVisibility(View.VISIBLE);
        }

        if(msg.deductionDetail!=null){
            // These IDs are stored even when no coupon row was shown. The getters then return null
            // because couponSelected stays false.
            voucherId = msg.deductionDetail.vouchers!=null?msg.deductionDetail.vouchers.id:null;
            promotionId = msg.deductionDetail.promotions!=null?msg.deductionDetail.promotions.id:null;
            if(msg.deductionDetail.hongbaos!=null){
                StringBuilder hongbaoIdBuilder = new StringBuilder();
                for (GetDeductionByBankMsg.Cell hongbao:msg.deductionDetail.hongbaos){
                    // This joins the IDs with commas and drops the final one. For example, IDs 7
                    // and 9 give "7,9," and then "7,9". An empty list gives "". A null list leaves
                    // hongbaoIds null.
                    hongbaoIdBuilder.append(hongbao.id).append(",");
                }
                if (hongbaoIdBuilder.length() > 0) {
                    hongbaoIdBuilder.deleteCharAt(hongbaoIdBuilder.length() - 1);
                }
                hongbaoIds = hongbaoIdBuilder.toString();
            }
        }

        if(view != null){
            LightDarkSupport.setLightOrDarkMode(view.getContext(),view);
        }
    }

    /**
     * Like the voucher and promotion IDs, this is tied to the coupon selection, not to the gift
     * one.
     */
    public String getHongbaoIds(){
        return couponSelected?hongbaoIds:null;
    }

    /**
     * This is not gated by selection. It is null unless a random promotion with a non-empty amount
     * text was bound.
     */
    public String getRandomPromotionDesc(){
        return randomPromotionDesc;
    }
}
