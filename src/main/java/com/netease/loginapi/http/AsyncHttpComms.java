/*
 * Declares the asynchronous request surface (GET with parameter objects or field lists, POST with
 * a body, or any HttpMethod) plus a nested callback that receives either the response or a
 * URSException together with the builder, tag and param of the originating call.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.FieldInfo;
import com.netease.loginapi.HttpMethod;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.comms.AsyncCommsBuilder;
import com.netease.loginapi.httpexecutor.utils.parameter.library.Parameterizable;

import java.util.List;

public interface AsyncHttpComms extends Reserved {
    void get(String url, Parameterizable parameters);

    void get(String url, List<FieldInfo> fields);

    void post(String url, Object object);

    void request(HttpMethod method, String url, Object body);

    interface IUrsInterceptor {
        void onError(URSException exception, AsyncCommsBuilder builder, int tag, Object param);

        void onSuccess(Object response, AsyncCommsBuilder builder, int tag, Object param);
    }
}
