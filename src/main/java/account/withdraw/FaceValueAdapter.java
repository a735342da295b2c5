/*
 * Fills bottom-sheet rows with face-value options, giving BaseSDKAdapter its item layout and a
 * holder factory and writing one text per item.
 */
package account.withdraw;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.BaseHolder;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;
import com.netease.epay.sdk.wallet.R;

public class FaceValueAdapter extends BaseSDKAdapter<RechargeCard.FaceValueModel, FaceValueAdapter.FaceValueHolder> {

    public FaceValueAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindData(FaceValueHolder holder, RechargeCard.FaceValueModel data) {
        // Joins the value, the yuan unit, a space and the description; for example faceValue "50"
        // with faceValueDesc "x" gives "50元 x". With %s, a null field prints as "null".
        holder.valueText.setText(String.format("%s元 %s", data.faceValue, data.faceValueDesc));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.epaysdk_item_bottom_sheet_text;
    }

    @Override
    public FaceValueHolder newHolder(View convertView) {
        return new FaceValueHolder(convertView);
    }

    class FaceValueHolder extends BaseHolder {

        TextView valueText;

        public FaceValueHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.tvMain);
        }
    }
}
