/*
 * Shows the details of the current order before payment. On create it clears the pay controller's
 * needShowOrderInfo flag, inflates the layout, binds the views and requests the order info; the
 * response fills the text views. The pay button hands off to PayingActivity and closes this
 * screen. A tap on the detail row expands or collapses the extra detail block, and back reports a
 * user abort to the pay controller.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class OrderInfoActivity extends SdkActivity {


    /**
     * These TextViews are filled only by the success callback in loadOrderInfo.
     */
    private TextView orderAmountView;

    private TextView handFeeView;

    private TextView orderNameView;

    private TextView platformNameView;

    private TextView orderIdView;

    private TextView orderTimeView;

    private TextView behaviorView;

    private TextView userNoteView;

    private TextView orderStateView;


    /**
     * Collapsible block toggled by clicks on detailLayout; orderDetailIcon shows the matching show
     * or hide icon.
     */
    private View orderDetailLayout;

    private View payButton;

    private ImageView orderDetailIcon;

    private View detailLayout;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.needShowOrderInfo = false;
        } else {
            // finish() does not leave this method, so with no controller the layout is still set
            // and the order request still sent.
            finish();
        }
        setContentView(R.layout.epaysdk_actv_order_info);
        // bindViews must run before loadOrderInfo, because the success callback writes straight
        // into the bound views.
        bindViews();
        loadOrderInfo();
    }

    /**
     * Shared by the pay button and the detail row. As a field initializer it already exists when
     * bindViews attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == payButton) {
                PayingActivity.launch(OrderInfoActivity.this);
                finish();
            } else if (view == detailLayout) {
                // Toggle: GONE becomes VISIBLE with the hide icon; any other state becomes GONE
                // with the show icon.
                if (orderDetailLayout.getVisibility() == View.GONE) {
                    orderDetailLayout.setVisibility(View.VISIBLE);
                    orderDetailIcon.setImageResource(R.drawable.epaysdk_icon_orderinfo_hide);
                } else {
                    orderDetailLayout.setVisibility(View.GONE);
                    orderDetailIcon.setImageResource(R.drawable.epaysdk_icon_orderinfo_show);
                }
            }
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void back(View view) {
        // This override neither calls super nor finishes the activity, so when no pay controller
        // is found the press does nothing.
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        }
    }

    private void loadOrderInfo() {
        // The request carries only the base fields that JsonBuilder builds; no order id is added
        // here.
        JSONObject object = new JsonBuilder().build();

        HttpClient.startRequest("query_order_info.htm", object, true, this, new NetCallback<QueryOrderInfo>() {
            @Override
            public void success(FragmentActivity act, QueryOrderInfo resp) {
                orderAmountView.setText(resp.order.orderAmount);
                // Only the fee gets a prefix, a fee label with the yuan sign, joined to the raw
                // handFee string.
                handFeeView.setText("手续费： ¥ " + resp.order.handFee);
                orderNameView.setText(resp.order.orderName);
                platformNameView.setText(resp.order.platformName);
                orderIdView.setText(resp.order.orderId);
                orderTimeView.setText(resp.order.orderTime);
                behaviorView.setText(resp.order.behavior);
                userNoteView.setText(resp.order.userNotes);
                orderStateView.setText(resp.order.orderStatusDesc);
            }
        });
    }

    private void bindViews() {
        orderAmountView = findViewById(R.id.tv_order_amount);
        handFeeView = findViewById(R.id.tv_order_handfee);
        orderNameView = findViewById(R.id.tv_order_name);
        platformNameView = findViewById(R.id.tv_order_plat);
        orderIdView = findViewById(R.id.tv_order_id);
        orderTimeView = findViewById(R.id.tv_order_date);
        behaviorView = findViewById(R.id.tv_order_behavior);
        orderStateView = findViewById(R.id.tv_order_state);
        userNoteView = findViewById(R.id.tv_order_userNote);
        orderDetailLayout = findViewById(R.id.rl_order_detail);
        orderDetailIcon = findViewById(R.id.iv_order_detail);
        payButton = findViewById(R.id.btn_pay);
        detailLayout = findViewById(R.id.rl_detail);
        payButton.setOnClickListener(clickListener);
        detailLayout.setOnClickListener(clickListener);
    }

}
