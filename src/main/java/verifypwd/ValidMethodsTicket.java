/*
 * Ticket for query_valid_methods.htm with a null body and a Train built around itself as the
 * target. The response class is whatever the caller passes in.
 */
package verifypwd;

import com.netease.epay.sdk.train.BaseTicket;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

public class ValidMethodsTicket extends BaseTicket {

    public ValidMethodsTicket(Class jsonClazz) {
        super(jsonClazz);
    }

    @Override
    protected JSONObject buildJson() {
        return null;
    }

    @Override
    protected String url() {
        return "query_valid_methods.htm";
    }

    @Override
    protected Train getTargetTrain() {
        return new Train(this);
    }
}
