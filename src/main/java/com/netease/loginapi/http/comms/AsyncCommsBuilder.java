/*
 * Runs each request off the calling thread. get and post both funnel into request, which queues
 * the work on a shared pool, runs the inherited synchronous read there, and posts the outcome back
 * to the main looper. The interceptor gets the result or the URSException, along with this
 * builder, the caller's int tag and the original body, so one interceptor can tell several calls
 * apart.
 */
package com.netease.loginapi.http.comms;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.FieldInfo;
import com.netease.loginapi.HttpMethod;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.httpexecutor.utils.parameter.library.Parameterizable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A call made on the SDK's background thread; the interceptor hears the result on the main thread. */
public class AsyncCommsBuilder extends HttpCommsBuilder implements AsyncHttpComms {
    /**
     * All instances share this pool; a cached pool creates threads as needed and reuses idle ones,
     * so concurrent calls do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final IUrsInterceptor interceptor;
    private final int tag;

    public AsyncCommsBuilder(URSAPIBuilder ursBuilder, IUrsInterceptor interceptor, int tag) {
        super(ursBuilder);
        this.interceptor = interceptor;
        this.tag = tag;
    }

    @Override
    public void get(String url, Parameterizable parameters) {
        request(HttpMethod.GET, url, parameters);
    }

    @Override
    public void get(String url, List<FieldInfo> fields) {
        request(HttpMethod.GET, url, fields);
    }

    @Override
    public void post(String url, Object object) {
        request(HttpMethod.POST, url, object);
    }

    @Override
    public void request(final HttpMethod method, final String url, final Object body) {
        // Created on the calling thread but bound to the main looper, so callbacks land on the
        // main thread whichever thread called request.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking network call and parsing run here on the pool thread; response
                    // is final so the posted Runnable can capture it.
                    final Object response = read(method, url, body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            interceptor.onSuccess(response, AsyncCommsBuilder.this, tag, body);
                        }
                    });
                } catch (final URSException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            interceptor.onError(e, AsyncCommsBuilder.this, tag, body);
                        }
                    });
                }
            }
        });
    }
}
