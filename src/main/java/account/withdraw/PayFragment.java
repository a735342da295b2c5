/*
 * Base screen for the final payment step. It binds a pay button, a close action on the title bar
 * and an amount label, and it passes built request fields on to a PaymentListener. onAttach
 * creates a PayPresenter for this view, and submitParams forwards to it. If submitParams runs
 * before attach, the presenter is null, so the user sees a toast and an error code is reported.
 * openResetPwd routes to the reset-password controller; on success it finishes the activity and
 * launches the transparent activity.
 */
package account.withdraw;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayFragment extends SdkFragment implements View.OnClickListener, PayView{
    Button doneButton;
    private PaymentListener presenter;

    /**
     * Each view is looked up and null-checked first, so layouts that leave out the button, title
     * bar or amount label still bind.
     */
    void bindViews(View v) {
        if (v.findViewById(R.id.btn_done) != null) {
            doneButton = v.findViewById(R.id.btn_done);
            doneButton.setOnClickListener(this);
            doneButton.setText("付款");

        }
        if (v.findViewById(R.id.ftb) != null) {
            ((FragmentTitleBar)v.findViewById(R.id.ftb)).setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
        TextView tvAmount = v.findViewById(R.id.tv_deposit_withdraw_amount);

        if(tvAmount != null){
            // Reads the shared static BaseData.orderAmount. A null amount hides the label instead
            // of showing empty text.
            BigDecimal orderAmount = BaseData.orderAmount;
            if(orderAmount != null){
                tvAmount.setText(orderAmount.toString());
            }else{
                tvAmount.setVisibility(View.GONE);
            }
        }
    }

    void openResetPwd() {
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    getActivity().finish();
                    DWTransparentActivity.launch(getActivity(), null);
                }
            }
        });
    }

    void submitPay() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here so that PayPresenter's constructor can read getActivity() and cast it to
        // SdkActivity, which needs the fragment to be attached.
        presenter = new PayPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done){
            submitPay();
        }
    }

    public void submitParams(JSONObject jsonObject) {
        if(presenter != null) {
            presenter.submitPayment(jsonObject);
        }else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0015_P");
        }
    }

    @Override
    public void setPayEnabled(Boolean enabled) {
        if(doneButton != null){
            doneButton.setEnabled(true);
        }
    }

    /**
     * The contract that submitParams forwards to; PayPresenter implements it.
     */
    public interface PaymentListener {
        void submitPayment(JSONObject jsonObject);
    }
}
