/*
 * Requests the e-bank schema for one bank ID. The constructor stores the ID and passes
 * EBankSchema.class to the base ticket. buildJson then sends the ID as "bankId" to the
 * query_ebank_schema_info.htm endpoint, and no target Train is named.
 */
package app.pay;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.train.BaseTicket;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

/**
 * 按银行id请求ebankschema
 */
public class EBankSchemaQuery extends BaseTicket {
    private String bankId;

    public EBankSchemaQuery(String bankId) {
        super(EBankSchema.class);
        this.bankId = bankId;
        loadingConfig(0);
    }

    @Override
    protected String url() {
        return "query_ebank_schema_info.htm";
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bankId", bankId);
        return json;
    }

    @Override
    protected Train getTargetTrain() {
        return null;
    }
}
