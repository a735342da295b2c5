/*
 * Builds the list of payment options for a chooser and renders each as an IconViewHolder row.
 * Items are collected once, in the constructor, from static state in PayData and BaseData. When
 * the server sends an ordered PayData.payMethods list, each method code appends its items in that
 * order. Otherwise a fixed order is used: usable balance first, then usable cards, the
 * promote-limit item, switch-account, first-bind cards and the new-card entry, with unusable items
 * moved to the end. getView maps each IPayChooser onto title, enabled state, message, label, link,
 * coupon and divider, and subclasses can add to each row through bindItemExtras.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.IPayChooserExpand;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.listener.PayChooserLinkListener;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;

import java.util.ArrayList;
import java.util.List;

public class PayChooserAdapter extends BaseAdapter {
    private Context context;
    /**
     * Protected so subclasses overriding loadItems or bindItemExtras can work with the same list.
     */
    protected ArrayList<IPayChooser> chooserItems;

    public PayChooserAdapter(Context context) {
        this.context = context;
        chooserItems = new ArrayList<>();
        // The list is filled here from static data at construction time; getView only reads it.
        loadItems();
    }

    /**
     * Unknown codes are ignored, and a repeated code appends its items again, so "BALANCE" listed
     * twice shows the balance twice.
     */
    private void dispatchPayMethod(String payMethod) {
        if ("BALANCE".equals(payMethod)) {// 余额
            addBalanceItem();
        } else if ("AVAILABLE_CARD".equals(payMethod)) {// 本人卡可用卡， isUsable为true
            addUsableCards();
        } else if ("UN_AVAILABLE_CARD".equals(payMethod)) {// 本人卡不可用卡, isUsable为false;
            addUnusableCards();
        } else if ("F_V_AMOUNT_DRAWN".equals(payMethod)) {// 促额卡
            addPromoteLimitItem();
        } else if ("FIRST_CARD".equals(payMethod)) {// 快捷支付首绑卡
            addFirstBindCardItems();
        } else if ("NEW_CARD".equals(payMethod)) {// 快捷支付新卡
            addNewCardItem();
        } else if ("SWITCH_ACCOUNT_PAY".equals(payMethod)) {// 子帐号
            // Passing true drops the requirement that the current chooser is a PayChooserImpl.
            this.addSwitchAccountItem(true);
        }
    }

    private void addBalanceItem() {
        // On the server-ordered path the balance is added whenever it is displayed, usable or not.
        if (PayData.balanceInfo != null && PayData.balanceInfo.display) {
            chooserItems.add(PayData.balanceInfo);
        }
    }

    private void addFirstBindCardItems() {
        // Unusable first-bind cards are left out on both paths, not moved to the end.
        if (PayData.firstBindCardInfos != null && PayData.firstBindCardInfos.size() > 0) {
            for (int i = 0; i < PayData.firstBindCardInfos.size(); i++) {
                IPayChooser chooser = PayData.firstBindCardInfos.get(i);
                if (chooser.isUsable()) {
                    chooserItems.add(chooser);
                }
            }
        }
    }

    private void addNewCardItem() {
        //兜底
        if (PayData.newBindCardInfo == null) {
            NewBindCardInfo nbci = new NewBindCardInfo();
            nbci.msg = null;
            nbci.useable = "USEABLE";
            chooserItems.add(nbci);
        } else {
            chooserItems.add(PayData.newBindCardInfo);
        }
    }

    private void addPromoteLimitItem() {
        // The promote-limit item needs a non-null code to be shown.
        if (PayData.promoteLimitDto != null && PayData.promoteLimitDto.code != null) {
            chooserItems.add(PayData.promoteLimitDto);
        }
    }

    private void addUnusableCards() {
        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser chooser = BaseData.cardInfos.get(i);
                // Keeps the original order of unusable cards, unlike the fallback path, which
                // reverses them.
                if (!chooser.isUsable()) {
                    chooserItems.add(chooser);
                }
            }
        }
    }

    private boolean addPayMethodItems() {
        // Only null triggers the fallback order; an empty list returns true and leaves the adapter
        // empty.
        if (PayData.payMethods == null) {
            return false;
        }

        for (int i = 0; i < PayData.payMethods.size(); i++) {
            dispatchPayMethod(PayData.payMethods.get(i));
        }
        return true;
    }

    /**
     * 正常的卡按在前，不可用的卡按在后
     */
    protected void loadItems() {
        // 如果服务端有列表，优先采用
        if (addPayMethodItems()) {
            return;
        }

        // Collects unusable items so they can be appended after all usable ones.
        List<IPayChooser> expiredList = new ArrayList<>();

        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser chooser = BaseData.cardInfos.get(i);
                if (chooser.isUsable()) {
                    chooserItems.add(chooser);
                } else {
                    // Inserting at 0 reverses unusable cards. For cards [A usable, B unusable, C
                    // unusable], a disabled new card N and an unusable balance Z, the tail ends up
                    // as C, B, N, Z after A and the other usable items.
                    expiredList.add(0, chooser);
                }
            }
        }
        addPromoteLimitItem();
        addSwitchAccountItem(false);
        addFirstBindCardItems();

        //兜底
        if (PayData.newBindCardInfo == null) {
            NewBindCardInfo nbci = new NewBindCardInfo();
            nbci.msg = null;
            nbci.useable = "USEABLE";//只是为了显示可用图标
            chooserItems.add(nbci);
        } else if (PayData.newBindCardInfo.isEnable()) {
            chooserItems.add(PayData.newBindCardInfo);
        } else {
            expiredList.add(PayData.newBindCardInfo);
        }
        if (PayData.balanceInfo != null && PayData.balanceInfo.display) {
            //不可用项放列表尾，可用的放前
            if (BalanceInfo.isBalanceUsable()) {
                // A usable balance goes to index 0, ahead of every item added so far.
                chooserItems.add(0, PayData.balanceInfo);
            } else {
                expiredList.add(PayData.balanceInfo);
            }
        }

        if (expiredList.size() > 0) {
            chooserItems.addAll(expiredList);
        }

    }

    @Override
    public int getCount() {
        return chooserItems.size();
    }

    @Override
    public IPayChooser getItem(int i) {
        return chooserItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return i;
    }



    @Override
    public android.view.View getView(int i, android.view.View convertView, ViewGroup viewGroup) {
        IconViewHolder iconView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            iconView = new IconViewHolder(context, null);
        } else {
            // The cast relies on this adapter only ever creating IconViewHolder rows.
            iconView = (IconViewHolder) convertView;
        }
        // A null entry returns the view without binding it, so a recycled row keeps its previous
        // content.
        if (chooserItems.get(i) == null) {
            return iconView;
        }
        final IPayChooser chooser = chooserItems.get(i);

        iconView.setTitle(chooser.getTitle());
        iconView.setEnabled(chooser.isUsable());
        // The hook runs before message, label, link and coupon are set, so those later steps can
        // override what it sets.
        bindItemExtras(iconView, chooser);

        boolean showDesc = false;

        // Message visibility depends on type. Expand items decide for themselves, promote-limit
        // and new-card items show a non-empty description, and the balance shows one only when it
        // is unusable. Other types leave the visibility as it was.
        if (chooser instanceof IPayChooserExpand) {
            showDesc = ((IPayChooserExpand) chooser).showDesc();
            iconView.setMessageVisibility(showDesc);
        } else if (chooser instanceof HomeData.PromoteLimitDto || chooser instanceof NewBindCardInfo) {
            showDesc = !TextUtils.isEmpty(chooser.getDesp());
            iconView.setMessageVisibility(showDesc);
        } else if (chooser instanceof BalanceInfo) {//余额
            showDesc = chooser.isUsable() ? false : (!TextUtils.isEmpty(chooser.getDesp()));
            iconView.setMessageVisibility(showDesc);
        }
        // The text is set even when the message is hidden.
        iconView.setMessage(chooser.getDesp());
        if (TextUtils.isEmpty(chooser.getLabel())) {
            iconView.hideLabel();
        } else {
            iconView.showLabel(chooser.getLabel());
        }

        if (chooser instanceof PayChooserLinkListener) {
            PayChooserLinkListener linkListener = (PayChooserLinkListener) chooser;
            // A resource id of 0 means the item has no link.
            if (linkListener.getLinkTextRes() != 0) {
                iconView.showLink(linkListener.getLinkTextRes(), new ChooserClickListener(chooser));
                // 验证保护开启后 给出阻断描述
                if (DependencyGovernConfig.query().hkeVerifyProtectedOpen()) {
                    showHkeVerifyHint(iconView, chooser);
                }
            } else {
                iconView.hideLink();
            }
        } else {
            iconView.hideLink();
        }

        // A coupon appears only when no description is shown; it then hides the message and link
        // set above.
        if (showDesc || TextUtils.isEmpty(chooser.getCouponInfo())) {
            iconView.hideCoupon();
        } else {
            iconView.showCoupon(chooser.getCouponInfo());
            iconView.setMessageVisibility(false);
            iconView.hideLink();
        }

        // Only the last row hides its divider.
        boolean isLast = i == getCount() - 1;
        iconView.setDividerVisibility(!isLast);

        return iconView;
    }

    /**
     * 余额需安装证书时显示阻断描述
     */
    private void showHkeVerifyHint(IconViewHolder itemView, IPayChooser chooser) {
        // Only the Epay app itself gets this blocking hint.
        if (!AppUtils.isEpayApp(context)) {   //仅ep主应用支付安全阻断提示
            return;
        }
        if (chooser instanceof BalanceInfo) {
            BalanceInfo balanceInfo = (BalanceInfo) chooser;
            // Replaces the message with the configured description and removes the link; message
            // visibility is not changed here.
            if (TextUtils.equals("NEED_INSTALL_CERTIFICATE", balanceInfo.useable)) {
                itemView.hideLink();
                itemView.setMessage(DependencyGovernConfig.query().hkeVerifyProtectedDesc());
            }
        }
    }

    /**
     * Empty by default; subclasses override it to add per-row content.
     */
    protected void bindItemExtras(IconViewHolder iconView, IPayChooser chooser) {
    }

    /**
     * 添加子账户逻辑
     *
     * @param strongCheck 为true时不要求当前支付方式为PayChooserImpl
     */
    private void addSwitchAccountItem(boolean strongCheck) {
        boolean addSwitchAccount = false;
        // A switch-account item is added only when the permit is switchable, URS login protection
        // is off, and either strongCheck is true or the current chooser is a PayChooserImpl.
        if (PayData.switchAccountPermit != null
                && PayData.switchAccountPermit.switchable
                && (strongCheck || PayData.nowPayChooser instanceof PayChooserImpl)
                && !DependencyGovernConfig.query().ursLoginProtectedOpen()//urs 登录保护是否开启
        ) {
            addSwitchAccount = true;
        }
        if (addSwitchAccount) {
            chooserItems.add(new SwitchAccountInfo());
        }
    }

    private void addUsableCards() {
        // Usable cards are added in their original order.
        if (BaseData.cardInfos != null && BaseData.cardInfos.size() > 0) {
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                IPayChooser chooser = BaseData.cardInfos.get(i);
                if (chooser.isUsable()) {
                    chooserItems.add(chooser);
                }
            }
        }
    }
}
