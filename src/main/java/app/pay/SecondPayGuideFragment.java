/*
 * Shows a prompt after a failed payment that explains the failure and offers one recommended way
 * to pay again, plus a route back to choosing another method. newInstance puts a SecondPayInfo
 * into the arguments, and onCreate reads it back. If the info is there, onCreate logs a "response"
 * event; if it is missing, onCreate reports an exit failure. onViewCreated then fills the texts
 * and the recommend label from that info. Each button click logs a "click" event carrying the
 * button's label. It then either dismisses the prompt or finishes the activity and restarts
 * payment, after setting fields on the pay controller and PayData.
 */
package app.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.SplitPayMarkBiz;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

public class SecondPayGuideFragment extends SdkFragment {

    /**
     * Set only in onCreate from the arguments, and left null when there are no arguments.
     * onViewCreated, the click listeners and trackErrorEvent all dereference it without a null
     * check.
     */
    private SecondPayInfo payInfo;

    private ImageView closeButton;
    private TextView titleText;
    private TextView messageText;
    private Button recommendButton;
    private TextView otherPayButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept across recreation, so payInfo is read from them even after a
        // restore.
        Bundle args = getArguments();
        // With no arguments, payInfo stays null and no exit failure is reported.
        if (args == null) {
            return;
        }

        payInfo = args.getParcelable("SecondPayInfo");
        if (payInfo != null) {
            // Logged with no zone id and no extra data; trackErrorEvent adds the fail reason and
            // order id itself.
            trackErrorEvent(null, "response", null);
        } else {
            // A missing parcel ends the SDK business as failed with code FC0000.
            SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_secondpay_guide, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // TextUtils.isEmpty treats null as empty, so a null failReason also hides the title.
        if(TextUtils.isEmpty(payInfo.failReason)) {
            titleText.setVisibility(View.GONE);
        }else {
            titleText.setText(payInfo.failReason);
        }
        messageText.setText(payInfo.secondPayGuideMsg);

        // For any other value, null included, the button keeps the layout's own text and clicking
        // it only logs and finishes the activity. The last two cases hide the title even when
        // failReason is set.
        if ("switchBalance".equals(payInfo.recommendSwitchPayMethod)) {
            recommendButton.setText("余额支付");
        } else if ("switchOtherCard".equals(payInfo.recommendSwitchPayMethod)) {
            recommendButton.setText("确认使用");
        } else if ("newCard".equals(payInfo.recommendSwitchPayMethod)) {
            recommendButton.setText("添卡支付");
        } else if("originCardBindAgain".equals(payInfo.recommendSwitchPayMethod)){
            recommendButton.setText("重绑该卡并支付");
            titleText.setVisibility(View.GONE);
        } else if("switchSplitPay".equals(payInfo.recommendSwitchPayMethod)){
            recommendButton.setText("分次支付");
            titleText.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the info under the same "SecondPayInfo" key that onCreate reads, so the fragment can
     * be rebuilt from its arguments.
     */
    public static SecondPayGuideFragment newInstance(SecondPayInfo info) {
        SecondPayGuideFragment fragment = new SecondPayGuideFragment();
        Bundle b = new Bundle();
        b.putParcelable("SecondPayInfo", info);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The recommend label is set later, in onViewCreated. Its listener reads the text at click
     * time, so the logged bizType is whatever label was shown.
     */
    private void bindViews(View root) {
        closeButton = (ImageView) UiUtil.findById(root, R.id.iv_frag_close_c);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged with the zone id "closeButton". dismissAllowingStateLoss does not throw
                // if the state has already been saved.
                trackErrorEvent("closeButton", "click",null);
                dismissAllowingStateLoss();
            }
        });

        titleText = (TextView) UiUtil.findById(root, R.id.tv_titlemsg_title);
        messageText = (TextView) UiUtil.findById(root, R.id.tv_titlemsg_msg);

        recommendButton = (Button) UiUtil.findById(root, R.id.btn_recommend_pay);

        otherPayButton = (TextView) UiUtil.findById(root, R.id.btn_other_pay);
        otherPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> bizData = new HashMap<>();
                // The visible label is logged as bizType, so the event records which text the user
                // tapped.
                bizData.put("bizType",otherPayButton.getText().toString());
                trackErrorEvent(null, "click", bizData);

                // Inside PayingActivity the selector opens in place and this prompt is dismissed.
                // Anywhere else, the host activity is finished and a new PayingActivity is started
                // with dontAutoChoose set.
                if (getActivity() instanceof PayingActivity) {
                    PaySelectorFragment.openPaySelector(getActivity());
                    dismissAllowingStateLoss();
                } else {
                    // finish() only schedules the close, so getActivity() can still start the next
                    // activity below.
                    getActivity().finish();
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.dontAutoChoose = true;
                    }
                    PayingActivity.start(getActivity());
                }
            }
        });

        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> bizData = new HashMap<>();
                bizData.put("bizType",recommendButton.getText().toString());
                trackErrorEvent(null, "click", bizData);

                // Runs before the branch check, so the host activity closes even when no branch
                // matches.
                getActivity().finish();
                if ("switchBalance".equals(payInfo.recommendSwitchPayMethod)) {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {

                        // Clearing firstQuickPayId keeps any card preference out of the restart, and
                        // nowPayChooser points the cashier at the balance.
                        payController.firstQuickPayId = null;
                        payController.autoChoose = true;
                    }
                    PayData.nowPayChooser = PayData.balanceInfo;
                    PayingActivity.start(getActivity());

                } else if ("switchOtherCard".equals(payInfo.recommendSwitchPayMethod)) {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        // With an empty quickPayId, firstQuickPayId keeps the value it held.
                        if (!TextUtils.isEmpty(payInfo.quickPayId)) {
                            payController.firstQuickPayId = payInfo.quickPayId;
                        }
                        payController.autoChoose = true;
                    }
                    PayingActivity.start(getActivity());

                } else if ("newCard".equals(payInfo.recommendSwitchPayMethod)) {

                    PayController payController = ControllerRouter.getController("pay");
                    // Gate sign and bank style are applied only when bankStyleId is non-empty.
                    // Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" gives
                    // true while null or "1" gives false.
                    if (payController != null && !TextUtils.isEmpty(payInfo.bankStyleId)) {
                        payController.isSupportGateSign = Boolean.parseBoolean(payInfo.supportGateSign);
                        payController.userBankStyleId = payInfo.bankStyleId;
                    }
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, null);

                }else if ("originCardBindAgain".equals(payInfo.recommendSwitchPayMethod)) {

                    Bundle bundle = new Bundle();
                    // Only the type value 8 is passed; no card or order data goes with it.
                    bundle.putInt("type",8);
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, bundle);

                }else if ("switchSplitPay".equals(payInfo.recommendSwitchPayMethod)) {

                    // When invoked from H5, the split-pay mark request runs first, and FC1811 is
                    // reported only from its success callback. If the request fails, this code
                    // reports no exit.
                    if(BaseData.invokeByH5) {
                        new SplitPayMarkBiz().execute(getActivity(), new SplitInfo(), new NetCallback() {
                            @Override
                            public void success(FragmentActivity activity, Object resultData) {
                                SdkExitKeeper.callExitFailed("FC1811", null);
                            }
                        });
                    }else {
                        SdkExitKeeper.callExitFailed("FC1811", null);
                    }
                }
            }
        });
    }

    /**
     * Fills a new map when bizData is null, otherwise writes into the caller's map. errorMsg and
     * bizNo overwrite any entries already under those keys. Needs payInfo to be non-null.
     */
    public void trackErrorEvent(String zoneid, String eventType, Map<String, String> bizData) {
        if(bizData == null) {
            bizData = new HashMap<>();
        }
        bizData.put("errorMsg", payInfo.failReason);
        // The order id comes from the shared business data, not from payInfo.
        bizData.put("bizNo", BaseData.getBus().orderId);
        EpayDaTrackUtil.trackEvent("cashier", "cashier", "errorPop", zoneid, eventType, bizData);
    }
}
