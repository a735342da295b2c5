package app.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.PayingResponse;


/**
 * The answer of a pay request: a paid order is kept (response) and its result page shown; the
 * failures of paying go to PayErrorHandler.
 */
public class PayResultHolder<T> extends NetCallback<T> {
    /** The last paid order's answer, read by the result page. */
    public static PayingResponse response;
    private static final java.util.Set<String> END_PAY_CODES = new java.util.HashSet<>(java.util.Arrays.asList("017404", "010001"));

    /** Whether the holder's own failure handling runs (else the subclass does all). */
    protected boolean isEnabled() {
        return true;
    }

    @Override
    public void success(FragmentActivity activity, T result) {
        response = result instanceof PayingResponse ? (PayingResponse) result : new PayingResponse();
        LogicUtil.showFragmentInActivity(PayResultFragment.newInstance(false), activity);
    }

    /** The errors of paying (card to re-sign, balance short, password locked ...) the cashier handles. */
    public boolean handleFailure(FragmentActivity activity, NewBaseResponse failResponse) {
        return isEnabled() && new PayErrorHandler().handleError(failResponse, activity);
    }

    /**
     * Failures that end the pay whatever page it is on: the order is gone (paid or closed), or the
     * session is no longer valid. The cashier reports them and closes.
     */
    protected boolean handleSpecialFailure(SdkActivity activity, NewBaseResponse failResponse) {
        if (failResponse == null || !END_PAY_CODES.contains(failResponse.retcode)) {
            return false;
        }
        ToastUtil.show(activity, failResponse.retdesc);
        BaseController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(failResponse.retcode, failResponse.retdesc, activity));
        }
        return true;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }
}
