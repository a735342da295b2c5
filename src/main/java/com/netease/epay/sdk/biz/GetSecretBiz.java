/*
 * Asks the server for the secret kept under a given secretType through get_secret.htm and reports
 * the outcome to a Callback. execute builds the request body from the JsonBuilder defaults plus
 * secretType. The network callback then calls exactly one of onSuccess or onFail.
 */
package com.netease.epay.sdk.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Fetches the business secret the server keeps for an outside service (e.g. "YIDUN", the carrier
 * number check) with get_secret.htm.
 */
public class GetSecretBiz {

    /**
     * A response with no body, or no secret in it, counts as a failure, so onSuccess never
     * receives null. A failed response goes to onFail through parseFailureBySelf, which returns
     * true.
     */
    public void execute(String secretType, final Callback callback) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "secretType", secretType);
        HttpClient.startRequest("get_secret.htm", json, false, null, new NetCallback<Secret>() {
            @Override
            public void success(FragmentActivity activity, Secret result) {
                if (result != null && result.secret != null) {
                    callback.onSuccess(result.secret);
                } else {
                    callback.onFail();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                callback.onFail();
                return true;
            }
        }, false);
    }

    /**
     * The shape the response is read into. Only its secret field is passed on.
     */
    static class Secret {
        String secret;
    }

    public interface Callback {
        void onSuccess(String secret);

        void onFail();
    }
}
