/*
 * Turns two specific error responses into a cancel / add-bank-card dialog and routes the user's
 * choice back to the deposit-withdraw controller. handleSuggestAction returns whether it took the
 * response, so callers must handle every other retcode themselves. Each step logs a suggest-action
 * tracking event carrying the same retcode and retdesc.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class BankCardSuggestHelper {

    public static BankCardSuggestHelper create() {
        return new BankCardSuggestHelper();
    }

    protected boolean handleSuggestAction(final FragmentActivity activity, final NewBaseResponse response) {
        // Only retcodes 080003 and 040090 are handled. For any other code, including a null one,
        // nothing is shown and false is returned.
        if ("080003".equals(response.retcode) || "040090".equals(response.retcode)) {
            DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getLeft() {
                    return activity.getString(R.string.epaysdk_cancel);
                }

                @Override
                public String getRight() {
                    return activity.getString(R.string.epaysdk_add_bankcard);
                }

                // Cancel forwards the original error, with the activity attached, to the
                // controller registered as "dw". Nothing happens if no such controller is
                // registered.
                @Override
                public void leftClick() {
                    DATrackUtil.trackSuggestActionOccur("close", response.retcode, response.retdesc);
                    DepositWithdrawController controller = ControllerRouter.getController("dw");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    }
                }

                @Override
                public void rightClick() {
                    DATrackUtil.trackSuggestActionOccur("addCard", response.retcode, response.retdesc);
                    // Starts the card flow. Whatever its result, success or not, the original
                    // error is then forwarded to the "dw" controller, here without the activity
                    // attached.
                    ControllerRouter.route("card", activity, ControllerJsonBuilder.getCardJson(false, 4, null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            DepositWithdrawController controller = ControllerRouter.getController("dw");
                            if (controller != null) {
                                controller.deal(new BaseEvent(response.retcode, response.retdesc));
                            }
                        }
                    });
                }
            }).show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
            // True means the dialog has taken over the response, even though the user's choice
            // only arrives later through the callbacks.
            return true;
        }
        return false;
    }

}
