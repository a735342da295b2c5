/*
 * Picks how an online-bank payment continues: it opens an outside app through the ebank's jump URL
 * when one is ready, waits for one while a loading view shows, or falls back to the H5 online-bank
 * flow through the controller router. After the outside app is opened, a task delayed by 1500 ms
 * either launches H5 or marks a result query for a later queryPayResult call. The jumpPending and
 * queryPending flags are shared by resumePay, that delayed task and queryPayResult. SchemaReceiver
 * passes the broadcast "schema" extra to onSchemaResult, and unregisterSchemaReceiver removes the
 * receiver.
 */
package app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.base_pay.ticket.QueryOderInfoTicket;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

public class EbankSchemaHandler {

    /**
     * True from scheduling the delayed task until it runs, so resumePay cannot open the outside
     * app twice in that window.
     */
    private boolean jumpPending = false;
    /**
     * Set only by the delayed task when the fragment is not resumed, and used up by one
     * queryPayResult call.
     */
    private boolean queryPending = false;
    Fragment fragment;
    HomeData.EbankInfo.Ebank ebank;
    /**
     * Non-null only while registered, so the receiver is registered at most once and the same
     * instance can be unregistered.
     */
    BroadcastReceiver schemaReceiver;

    public EbankSchemaHandler(Fragment fragment, HomeData.EbankInfo.Ebank ebank){
        this.fragment = fragment;
        this.ebank = ebank;
    }

    public void unregisterSchemaReceiver(Context context){
        if (schemaReceiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .unregisterReceiver(schemaReceiver);
            schemaReceiver = null;
        }
    }

    /**
     * Any state other than 3 or 4, or state 4 with an empty jump URL, falls through to the H5
     * flow. For example, state 4 with an empty URL calls launchH5OnlineBank.
     */
    public void resumePay(Context context){
        // state 4: schema fetched; state 3: schema still being fetched
        if(ebank.getSchemaPullState()==4){
            if(!TextUtils.isEmpty(ebank.sdk$SchemaJumpUrl)) {
                // Returns with no fallback, so repeat calls within the 1500 ms window do nothing.
                if(jumpPending)
                    return;
                AppUtils.openOuterApp(fragment.getActivity(), ebank.sdk$SchemaJumpUrl, false);
                scheduleEbankReturn();
                return;
            }
        }else if(ebank.getSchemaPullState() == 3){
            // The result comes later through SchemaReceiver and onSchemaResult, which dismisses
            // this loading view.
            registerSchemaReceiver(context);
            LoadingHandler.getInstance().showLoading(fragment.getActivity());
            return;
        }

        launchH5OnlineBank();
    }

    public void onSchemaResult(String schemaUrl) {
        FragmentActivity activity = fragment.getActivity();
        // With no activity the method returns early, and the loading view is not dismissed here.
        if (activity == null) {
            return;
        }
        LoadingHandler.getInstance().dismissRightNow(fragment.getActivity());
        if (TextUtils.isEmpty(schemaUrl)) {
            launchH5OnlineBank();
        } else {
            AppUtils.openOuterApp(activity, ebank.sdk$SchemaJumpUrl, false);
            scheduleEbankReturn();
        }
    }



    /**
     * The task clears jumpPending, then stops if the fragment is detached. If the fragment is
     * still resumed 1500 ms later, its page is still in the foreground and H5 is launched.
     * Otherwise a query is marked for queryPayResult.
     */
    private void scheduleEbankReturn() {
        UIDispatcher.runOnUiThread(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                jumpPending = false;
                if(fragment.isDetached())
                    return;
                if(fragment.isResumed()){
                    launchH5OnlineBank();
                }else{
                    queryPending = true;
                }
            }
        }, 1500);
        jumpPending = true;
    }


    /**
     * Routes "h5onlinebank" with the ebank URL and bank id. Only a successful result is passed to
     * the pay controller, and only if one exists; failures are ignored here.
     */
    private void launchH5OnlineBank() {
        ControllerRouter.route("h5onlinebank", fragment.getActivity(), ControllerJsonBuilder.getH5OnLineBankJson(ebank.ebankUrl, ebank.bankId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    PayController payController = ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(result.code, result.msg));
                    }
                }
            }
        });
    }

    /**
     * Registers on the application context, so unregistering must use the application context too;
     * a null context registers nothing.
     */
    private void registerSchemaReceiver(Context context) {
        if(context == null)
            return;
        if (schemaReceiver == null) {
            schemaReceiver = new SchemaReceiver(this);
            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .registerReceiver(schemaReceiver,
                            new IntentFilter("com.netease.epaysdk.EBANK_SCHEMA_QUERY"));
        }
    }

    /**
     * The flag is cleared once the request is issued, not when it completes, so each mark triggers
     * one query. A paid result goes to the pay controller, or without one finishes the activity
     * and calls failCallback; the toast shows in both cases. Unpaid results do nothing.
     */
    public void queryPayResult(FragmentActivity activity) {
        if(!queryPending)
            return;
        Train.get(new QueryOderInfoTicket(PayData.mainOrderId)).of(activity).exe(new IReceiver<QueryOrderInfo>() {
            @Override
            protected void success(QueryOrderInfo result) {
                if (result.isPaySuccess()) {
                    BaseController controller = ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
                    } else {
                        LogicUtil.finishActivity(activity);
                        ExitUtil.failCallback("000000", null);
                    }
                    ToastResult.makeToast(activity, true, R.string.epaysdk_pay_success).show();
                }
            }
        });
        queryPending = false;
    }

    public static class SchemaReceiver extends BroadcastReceiver{
        EbankSchemaHandler handler;
        public SchemaReceiver(EbankSchemaHandler handler){
            this.handler = handler;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check drops any other intent that reaches this receiver.
            if (intent != null
                    && "com.netease.epaysdk.EBANK_SCHEMA_QUERY".equals(intent.getAction())) {
                String schemaUrl = intent.getStringExtra("schema");
                handler.onSchemaResult(schemaUrl);
            }
        }
    }
}
