/*
 * Interceptor for an asynchronous config request: a failure is only traced, and an SdkConfig
 * answer is saved into the config of the builder that made the request.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.comms.AsyncCommsBuilder;
import com.netease.loginapi.library.vo.SdkConfig;
import com.netease.loginapi.util.Trace;

/** Saves the settings a background config request brought. */
public class RequestCallback implements AsyncHttpComms.IUrsInterceptor {
    @Override
    public void onError(URSException exception, AsyncCommsBuilder builder, int tag, Object param) {
        // Nothing is stored on failure, so the saved settings stay as they were.
        Trace.p(RequestCallback.class, "config update failed: %s", exception.getMessage());
    }

    @Override
    public void onSuccess(Object response, AsyncCommsBuilder builder, int tag, Object param) {
        // Any other response type is ignored.
        if (response instanceof SdkConfig) {
            ((SdkConfig) response).saveTo(builder.getURSAPIBuilder().getConfig());
        }
    }
}
