/*
 * Looks up the bank schema for a bank id through a Train request bound to the activity, then
 * passes the schema to TokenRequester, which reports to the given callback. If the query fails, or
 * succeeds with a null schema, an error code is reported and the callback's fall is called with
 * two nulls, so a failed query still reaches the caller.
 */
package app.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

public class BankSchemaLoader {
    public void loadSchema(final FragmentActivity activity, final String appBankId, final PayResultCallback callback) {

        final Train<EBankSchema> trainEBankSchema = Train.get(new EBankSchemaQuery(appBankId)).of(activity);

        trainEBankSchema.exe(new IReceiver<EBankSchema>() {
            @Override
            protected void success(EBankSchema eBankSchema) {
                if (eBankSchema == null) {
                    ExceptionUtil.uploadSentry("EP1901_P");
                    callback.fall(null, null);
                } else {
                    // Only the schema string of the reply is passed on as the token request's
                    // parameters.
                    new TokenRequester().setActivity(activity).setParams(eBankSchema.schema).request(callback);
                }
            }

            @Override
            protected boolean fall(NewBaseResponse errorResponse, OtherCase otherCase) {
                ExceptionUtil.uploadSentry("EP1902_P");
                callback.fall(null, null);
                return true;
            }
        });

    }
}
