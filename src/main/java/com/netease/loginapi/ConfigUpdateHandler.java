/*
 * Checks each response for an "isUpdateConfig" header and, when it reads as true, asks the server
 * for fresh SDK configuration. The request is a fire-and-forget asynchronous POST built from the
 * caller's builder config. The handler returns false on every path.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.library.vo.PGetConfig;
import com.netease.loginapi.library.vo.SdkConfig;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;

/**
 * config update check
 */
public class ConfigUpdateHandler extends ResultHandler {

    @Override
    public boolean handle(Object responseObject, URSAPIBuilder builder, int reqHash, Object extra) {
        if (!(responseObject instanceof URSBaseResponse)) {
            return false;
        }
        final URSBaseResponse response = (URSBaseResponse) responseObject;
        final HttpHeader configUpdateField = response.getFirstHeader("isUpdateConfig");
        // A missing header, or a value that Commons.asBool does not read as true (default false),
        // ends handling here.
        if (null == configUpdateField || !Commons.asBool(configUpdateField.getValue(), false)) {
            return false;
        }
        Trace.p(ConfigUpdateHandler.class, "配置有更新，尝试获取。。");
        // The request is created under URSAPI.TOKEN_CHECK with a fresh RequestCallback, and its
        // reply is typed as SdkConfig.
        final AsyncHttpComms http = (AsyncHttpComms) CommsFactory.create(URSAPI.TOKEN_CHECK, builder, new RequestCallback()).want(SdkConfig.class);
        http.post("/interfaces/updateConfig.do", new PGetConfig(builder.getConfig()));
        return false;
    }
}
