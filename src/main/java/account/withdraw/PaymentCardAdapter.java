/*
 * Fills rows for recharge cards with the card name, an optional unavailable message and a check
 * icon dimmed for cards that are not available, giving BaseSDKAdapter its layout and holder
 * factory.
 */
package account.withdraw;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseHolder;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;
import com.netease.epay.sdk.wallet.R;

public class PaymentCardAdapter extends BaseSDKAdapter<RechargeCard, PaymentCardAdapter.PaymentCardHolder> {

    public PaymentCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(PaymentCardHolder holder, RechargeCard data) {
        // The icon is hidden with INVISIBLE rather than GONE and narrowed to 5dp, so it still
        // takes up a small gap before the title.
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.iconView.getLayoutParams().width = UiUtil.dp2px(context, 5);
        holder.titleText.setText(data.rechargeCardName);
        // The message row collapses when unavailableMsg is null or empty.
        if (TextUtils.isEmpty(data.unavailableMsg)) {
            holder.msgText.setVisibility(View.GONE);
        } else {
            holder.msgText.setVisibility(View.VISIBLE);
            holder.msgText.setText(data.unavailableMsg);
        }
        // Both branches set the title state and the icon alpha, because holders are reused.
        // Unavailable cards show the check icon at alpha 85 of 255, about one third opacity.
        if (data.available) {
            holder.titleText.setEnabled(true);
            holder.checkedIcon.getDrawable().setAlpha(255);
        } else {
            holder.titleText.setEnabled(false);
            holder.checkedIcon.getDrawable().setAlpha(85);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.epaysdk_item_paymensts;
    }

    @Override
    public PaymentCardHolder newHolder(View convertView) {
        return new PaymentCardHolder(convertView);
    }

    class PaymentCardHolder extends BaseHolder {
        ImageView iconView;
        ImageView checkedIcon;
        TextView titleText;
        TextView msgText;

        public PaymentCardHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.ivIcon);
            checkedIcon = view.findViewById(R.id.iv_paymentitem_checked);
            titleText = view.findViewById(R.id.tvPayMethodCardTitle);
            msgText = view.findViewById(R.id.tvPayMethodCardMsg);
        }
    }
}
