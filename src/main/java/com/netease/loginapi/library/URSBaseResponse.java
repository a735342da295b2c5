package com.netease.loginapi.library;

import com.netease.loginapi.HeaderGroup;
import com.netease.loginapi.HttpHeader;

import org.json.JSONObject;

import java.util.List;

/** The service's answer: {"code","msg",...}; subclasses read their own fields. */
public class URSBaseResponse {
    protected int code;
    protected String message;
    private final HeaderGroup headers = new HeaderGroup();

    public final void fill(JSONObject json) throws Exception {
        code = json.optInt("code", -1);
        message = json.optString("msg");
        readData(json);
    }

    protected void readData(JSONObject json) throws Exception {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** What the caller is handed: the answer itself unless a subclass says otherwise. */
    public Object getExposedData(boolean success) {
        return this;
    }

    public void setResponseHeaders(List<HttpHeader> list) {
        headers.headers.clear();
        if (list != null) {
            headers.headers.addAll(list);
        }
    }

    public HttpHeader getFirstHeader(String name) {
        return headers.getFirstHeader(name);
    }
}
