package app.pay;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

import androidx.fragment.app.Fragment;

/**
 * Opens fingerprint pay from the pay result (the "finger" flow, type 1) and tells the result page
 * whether it stays off.
 */
public class FingerprintAuth {

    /** Opens it for the result page shown in the activity, which is told the outcome. */
    public static void start(final SdkActivity activity) {
        ControllerRouter.route("finger", activity, ControllerJsonBuilder.getFingerJson(1, PayData.isCanSetFingerprintPay, null),
                result -> {
                    if (result.isSuccess) {
                        PayData.isOpenFingerprintPay = true;
                    }
                    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                        if (f instanceof FingerprintListener) {
                            ((FingerprintListener) f).onCallResult(!result.isSuccess);
                        }
                    }
                });
    }

    /** Opens it from the guide; the result page, if shown, hears of it. */
    public static void open(SdkActivity activity) {
        start(activity);
    }

    public interface FingerprintListener {
        /** result: fingerprint pay is still closed. */
        void onCallResult(boolean result);
    }
}
