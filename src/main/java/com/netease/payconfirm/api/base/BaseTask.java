/*
 * Wraps a BaseRequest in an ApiRequest, whose buildParams and parseJson delegate to it, and passes
 * that to RequestFetcher. The fetcher's result is converted with ApiResponse.of and handed to the
 * listener. execute starts the fetch.
 */
package com.netease.payconfirm.api.base;

import com.netease.payconfirm.request.task.ApiRequest;
import com.netease.payconfirm.request.task.RequestFetcher;
import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends a BaseRequest through the SDK's RequestFetcher (common parameters, headers, background
 * thread) and hands the answer to the listener.
 */
public class BaseTask<T> extends RequestFetcher<T> {

    protected BaseTask(final BaseRequest request, final RequestListener<T> listener) {
        super(new ApiRequest<T>(request.method, request.path) {
            @Override
            protected ArrayList<NameValuePair> buildParams() {
                return request.getParams();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected T parseJson(JSONObject json) throws JSONException {
                // The cast is unchecked. A parseResponse that returns another type fails only
                // where the listener reads the data.
                return (T) request.parseResponse(json);
            }
        }, result -> {
            // With a null listener the fetch still runs, and its answer is dropped.
            if (listener != null) {
                listener.onResult(ApiResponse.of(result));
            }
        });
    }

    public void execute() {
        fetch();
    }
}
