/*
 * Requests a bank app schema for each e-bank entry in PayData.ebankInfo and publishes each result
 * as an in-app broadcast. pullEbankSchemas walks the list and records a pull state on each Ebank.
 * For each eligible entry it sends an EBankSchemaQuery through Train; the receiver either stores
 * the schema on the entry and broadcasts it, or broadcasts null when the query fails.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

public class BaseEbankSchemaPuller {

    /**
     * Application context taken in the constructor; the receiver callbacks broadcast through it
     * rather than through the passed context.
     */
    protected Context appContext;

    BaseEbankSchemaPuller(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void pullEbankSchemas(final FragmentActivity activity) {
        if (null != PayData.ebankInfo && PayData.ebankInfo.ebanks != null) {
            for (final HomeData.EbankInfo.Ebank ebank : PayData.ebankInfo.ebanks) {
                // Only entries in state 0 whose app is installed are handled, and each one moves
                // to 1 then 3, or to 2, so a repeat call skips it; an entry whose app is missing
                // stays at 0 and is checked again.
                if (ebank.getSchemaPullState() == 0 && isEbankInstalled(ebank.availableAppBankId, ebank.bankName)) {
                    if (canPullSchema()) {
                        // Set before exe, so the entry is already out of state 0 while its request
                        // is in flight.
                        ebank.setSchemaPullState(1);
                        Train.get(new EBankSchemaQuery(ebank.availableAppBankId)).of(activity).exe(new IReceiver<EBankSchema>() {
                            @Override
                            protected void success(EBankSchema data) {
                                ebank.sdk$SchemaJumpUrl = data.schema;

                                broadcastSchema(appContext, data.schema);
                            }

                            @Override
                            protected void arrive(String url) {
                                // Arrive marks the entry with state 4 before the default handling
                                // runs.
                                ebank.setSchemaPullState(4);
                                super.arrive(url);
                            }

                            @Override
                            protected boolean fall(NewBaseResponse response, IReceiver.OtherCase otherCase) {
                                ExceptionUtil.uploadSentry("EP1903_P");
                                // a failed query is still broadcast, without a schema
                                broadcastSchema(appContext, null);
                                return true;
                            }
                        });
                        ebank.setSchemaPullState(3);
                    } else {
                        ebank.setSchemaPullState(2);
                    }

                }
            }
        }
    }


    private void broadcastSchema(Context appContext, String schemaUrl) {
        // Sent through LocalBroadcastManager, so only receivers in this app process get it; the
        // schema extra is null after a failed query.
        Intent intent = new Intent("com.netease.epaysdk.EBANK_SCHEMA_QUERY");
        intent.putExtra("schema", schemaUrl);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }


    public static void startSchemaPull(FragmentActivity activity) {
        new CmbAppChecker(activity).pullEbankSchemas(activity);
    }

    protected boolean isEbankInstalled(String availableAppBankId, String bankName) {
        throw null;
    }

    protected boolean canPullSchema() {
        throw null;
    }


}
