/*
 * Shows the result page after a successful withdrawal: the total amount, an optional fee and
 * actual amount, and the selected card's arrival time and bank details. The values come from
 * intent extras, and the card is read through DepositWithdrawController.selectedCardIndex. Back
 * and the done button both finish the flow with a success event that carries the withdrawal id.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 提现成功界面
 */
public class WithdrawSuccActivity extends SdkActivity implements View.OnClickListener{

    /**
     * Read from the intent; when it is present, it is returned to the controller inside the
     * success event.
     */
    private String withdrawId;

    @Override
    public void onBackPressed() {
        // When the "dw" controller is gone, success is reported through ExitUtil instead, without
        // the withdrawal id.
        DepositWithdrawController controller = ControllerRouter.getController("dw");
        if (controller != null) {
            BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, this);
            if(withdrawId != null){
                JSONObject extras = new JSONObject();
                LogicUtil.jsonPut(extras, "withdrawId", withdrawId);
                event.obj = extras;
            }
            controller.deal(event);
        }else{
            ExitUtil.successCallback();
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_withdraw_succ);

        withdrawId = getIntent().getStringExtra("withdrawId");
        String totalAmount = getIntent().getStringExtra("totalAmount");
        // A missing or empty total falls back to the order amount stored in BaseData.
        if(TextUtils.isEmpty(totalAmount)){
            totalAmount = BaseData.orderAmount + "";
        }
        ((TextView) findViewById(R.id.tv_amount)).setText(totalAmount + "元");

        ViewGroup feeLayout = findViewById(R.id.rlFeeAmount);
        ViewGroup actualLayout = findViewById(R.id.rlActualAmount);


        String handFee = getIntent().getStringExtra("handFee");
        boolean isHandFeeValid = false;
        if(!TextUtils.isEmpty(handFee)){
            try {
                // Only a fee greater than zero counts: "0.00" compares equal to 0 and hides both
                // rows. Text that is not a number is reported and also hides them.
                isHandFeeValid = (new BigDecimal(handFee).compareTo(new BigDecimal(0)) > 0);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0019_P");
            }
        }

        if (isHandFeeValid) {
            feeLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvFeeAmount)).setText(handFee + "元");
            String actualAmount = getIntent().getStringExtra("actualAmount");
            // The actual amount row appears only when a fee exists and the actualAmount extra is
            // non-empty.
            actualLayout.setVisibility(TextUtils.isEmpty(actualAmount) ? View.GONE : View.VISIBLE);
            ((TextView) findViewById(R.id.tvActualAmount)).setText(actualAmount + "元");
        } else {
            actualLayout.setVisibility(View.GONE);
            feeLayout.setVisibility(View.GONE);
        }


        // The back arrow is hidden, so the done button and the system back key are the only ways
        // to leave.
        findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
        TextView tv_expectedtime = findViewById(R.id.tv_expectedtime);
        TextView tv_bank_type = findViewById(R.id.tv_bank_type);
        TextView tv_bank_info = findViewById(R.id.tv_bank_info);

        tv_expectedtime.setText(Card.getSelectedCardFinishDesp(DepositWithdrawController.selectedCardIndex));
        tv_bank_type.setText(Card.getSelectedCardType(DepositWithdrawController.selectedCardIndex));
        tv_bank_info.setText(Card.getSelectedCardBankName(DepositWithdrawController.selectedCardIndex) + " "
                + Card.getSelectedCardTail(DepositWithdrawController.selectedCardIndex));
        ((Button) findViewById(R.id.btn_withdraw_done)).setOnClickListener(this);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Done takes the same path as back, so both send the same success result.
        onBackPressed();
    }
}
