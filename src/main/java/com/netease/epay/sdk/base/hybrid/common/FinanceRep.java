package com.netease.epay.sdk.base.hybrid.common;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The answer to a page's call: code (0 done, 3 failed, or the business's own code), message,
 * the command answered and its result.
 */
public class FinanceRep {
    public String code;
    /** The answer's message to the page. */
    public String retDesc;
    public String command;
    public JSONObject result;

    public static FinanceRep createRep(int code, String command) {
        return createRep(String.valueOf(code), null, command);
    }

    public static FinanceRep createRep(String code, String msg, String command) {
        FinanceRep rep = new FinanceRep();
        rep.code = code;
        rep.retDesc = msg;
        rep.command = command;
        return rep;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", code);
        LogicUtil.jsonPut(json, "msg", retDesc);
        LogicUtil.jsonPut(json, "command", command);
        LogicUtil.jsonPut(json, "result", result);
        return json;
    }
}
