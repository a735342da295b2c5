package com.netease.epay.sdk.base.network;

import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.ArrayList;

/**
 * A wallet server answer: retcode ("000000" is success) and retdesc, a few common fields, and
 * the answer's own data parsed into result.
 */
public class NewBaseResponse<T> {
    public String retcode;
    public String retdesc;
    public T result;
    public boolean flagAuthCodeEffective;
    public String quickPayId;
    public ArrayList<SuggestAction> suggestActions;
    public RiskType riskType;

    public NewBaseResponse() {
    }

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public boolean isSuccess() {
        return "000000".equals(retcode);
    }

    /** The check the server asks for before it goes on. */
    public static class RiskType {
        public String faceType;
    }

    @Override
    public String toString() {
        return retcode + ":" + retdesc;
    }
}
