/*
 * When clicked, asks the "card" controller to re-sign the held card. On success it copies the
 * returned quickPayId onto the pay controller, closes the current activity and opens
 * PayingActivity. A tracking event is sent right after the route call, without waiting for the
 * result.
 */
package app.pay;

import android.app.Activity;
import android.view.View;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;

import org.json.JSONObject;

class CardResignClickListener implements View.OnClickListener {

    private Card card;

    CardResignClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(final View v) {
        final Activity activity = LogicUtil.getActivityFromView(v);
        ControllerRouter.route("card", activity, ControllerJsonBuilder.getReSignCardJson(card), new ControllerCallback() {

            @Override
            public void dealResult(ControllerResult controllerResult) {
                // A failed re-sign does nothing here, so the user stays on the current screen.
                if (controllerResult.isSuccess) {
                    // Stays null when the result object is not a JSONObject, and the pay
                    // controller's quickPayId is still overwritten with that null.
                    String quickPayId = null;
                    if (controllerResult.obj instanceof JSONObject) {
                        quickPayId = ((JSONObject) controllerResult.obj).optString("quickPayId");
                    }
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.quickPayId = quickPayId;
                    }
                    activity.finish();
                    PayingActivity.start(activity);
                }
            }
        });
        // Each tracked field falls back to an empty string when the listener was built with a null
        // card, so the event is still sent.
        HashMap<String, String> map = new HashMap<>();
        map.put("bankid", card != null ? card.bankId : "");
        map.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
        map.put("resultdesc", card != null ? card.getDesp() : "");
        DATrackUtil.trackEvent("cardResolveClick", "pay", "payMethod", map);
    }
}
