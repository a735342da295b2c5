/*
 * Shows an online-bank payment step. When payment is triggered, it passes the bank currently
 * chosen in PayData to an EbankSchemaHandler, which is built on first use and then reused. The
 * fragment asks that handler to query the result each time it resumes and releases the handler's
 * receiver when it is destroyed. If the current chooser is not an online-bank entry, it reports an
 * error event to the pay controller instead.
 */
package app.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

public class EbankFragment extends BasePayFragment implements IPayDialogFragment {
    /**
     * Null until onPaymentDone first runs with an online-bank chooser; onResume and onDestroy skip
     * their work while it is null.
     */
    EbankSchemaHandler ebankHelper;

    public static EbankFragment newInstance() {
        return new EbankFragment();
    }

    @Override
    void onPaymentDone() {
        if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            // The handler is built once and then reused, so a later change to
            // PayData.nowPayChooser does not rebind it to a different bank.
            if (ebankHelper == null) {
                ebankHelper = new EbankSchemaHandler(this, (HomeData.EbankInfo.Ebank) PayData.nowPayChooser);
            }
            ebankHelper.resumePay(getContext());
        } else {
            // Reached when the global chooser is not an online bank; if no pay controller is
            // registered, nothing is reported.
            PayController payController = ControllerRouter.getController("pay");
            if (payController != null) {
                payController.deal(new BaseEvent("FC1005", "SDK内部出现错误退出"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ebankHelper != null) {
            ebankHelper.unregisterSchemaReceiver(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ebankHelper != null) {
            // Once a handler exists, every resume asks it to query the pay result, so returning to
            // this screen re-checks the payment.
            ebankHelper.queryPayResult(getActivity());
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        payType = 5;
        bindTitleBar(contentView);
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

}
