/*
 * Dialog-style fragment that shows a failed payment's amount, bank, card number ending and time
 * from its arguments. Every way of closing it (the finish button, the close icon, or cancel)
 * reports a fixed code with the "msg" argument to the pay controller, then dismisses.
 */
package app.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

public class PayFailFragment extends SdkFragment implements View.OnClickListener{
    /**
     * Reads the argument keys "amount", "bank", "cardNo", "time" and "msg".
     */
    public static PayFailFragment newInstance(Bundle bundle) {
        PayFailFragment dialog = new PayFailFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = no-title dialog style
        setStyle(1, R.style.epaysdk_DialogTranslucent);
        // Cancelable, so back or outside taps reach onCancel and report the same as the buttons.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.epaysdk_frag_pay_fail, null);
        Bundle args = getArguments();
        // Without arguments the text views keep their layout defaults. For example, amount "12.00"
        // shows as "¥12.00".
        if (args != null) {
            ((TextView) rootView.findViewById(R.id.tv_pay_discount)).setText("¥" + getArguments().getString("amount"));
            ((TextView) rootView.findViewById(R.id.tv_bank)).setText(getArguments().getString("bank") + " 尾号" + getArguments().getString("cardNo"));
            ((TextView) rootView.findViewById(R.id.tv_time)).setText(getArguments().getString("time"));
        }
        rootView.findViewById(R.id.tv_finish).setOnClickListener(this);
        rootView.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);
        return rootView;
    }


    /**
     * The event is sent only when a pay controller exists, but the dialog is dismissed either way.
     * Allowing state loss lets this run after the activity state is saved.
     */
    private void reportAndDismiss() {
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null) {
            // Falls back to an empty message when there are no arguments.
            String msg = getArguments()!=null?getArguments().getString("msg"):"";
            payController.deal(new BaseEvent("024072", msg, getActivity()));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        reportAndDismiss();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_finish || v.getId() == R.id.iv_frag_close_c){
           reportAndDismiss();
        }
    }
}
