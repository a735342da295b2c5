/*
 * Takes resultStatus and result out of the map returned by the Alipay SDK's payV2. With a null map
 * both stay null, as does any key the map lacks.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.util.Map;

/**
 * The answer of the Alipay SDK's payV2: resultStatus and result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
