/*
 * Builds the bank-payment chooser rows from the shared PayData.ebankInfo and appends them to the
 * inherited chooserItems, doing nothing when that info is null or not marked for display. Usable
 * banks at the head of the list come first, then a bank-list entry if a list URL is set, then
 * every remaining bank. Each row's icon comes from its URL, with a default resource as fallback.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;

import java.util.List;

public class EbankListBuilder extends PayChooserAdapter {
    public EbankListBuilder(Context context) {
        super(context);
    }

    @Override
    protected void bindItemExtras(IconViewHolder holder, IPayChooser item) {
        holder.setIcon(item.getIconUrl(), item.getIconDefaultRes());
    }

    @Override
    protected void loadItems() {
        // 未开启网银展示时不处理
        if (PayData.ebankInfo == null || !PayData.ebankInfo.isDisplay) {
            return;
        }

        List<HomeData.EbankInfo.Ebank> ebanks = PayData.ebankInfo.ebanks;

        if (ebanks == null || ebanks.size() <= 0) {
            // 没有常用银行，只有跳转银行列表文案
            if (!TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                chooserItems.add(new HomeData.EbankInfo.EbankListItem());
            }

            return;
        }

        // 找出开头连续可用的常用银行
        int usableEbankIndex = -1;

        // The scan stops at the first unusable bank, so usableEbankIndex ends the leading usable
        // run: for usable, usable, unusable, usable it ends at 1, and at -1 if the first bank is
        // unusable.
        for (int i = 0; i < PayData.ebankInfo.ebanks.size(); i++) {
            HomeData.EbankInfo.Ebank ebank = PayData.ebankInfo.ebanks.get(i);

            if (ebank.isUsable()) {
                usableEbankIndex = i;
            } else {
                break;
            }
        }

        if (usableEbankIndex != -1) {
            chooserItems.addAll(PayData.ebankInfo.ebanks.subList(0, usableEbankIndex + 1));
        }

        if (!TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
            chooserItems.add(new HomeData.EbankInfo.EbankListItem());
        }

        // Everything after that run goes below the list entry, including usable banks that follow
        // an unusable one; in the example above, indices 2 and 3 land here.
        if (usableEbankIndex + 1 < PayData.ebankInfo.ebanks.size()) {
            chooserItems.addAll(PayData.ebankInfo.ebanks.subList(usableEbankIndex + 1, PayData.ebankInfo.ebanks.size()));
        }
    }
}
