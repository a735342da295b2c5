/*
 * Makes request builders, keeps one lazily created factory holding the OkHttp client, and turns
 * each response into one callback call. enqueue runs the call on OkHttp's threads and posts the
 * outcome to the main thread. dispatch blocks and answers on the calling thread. Both go through
 * deliver, which parses successful responses with the callback's own parser and always closes the
 * response. observeRequest wraps a call in an Observable, and the emitter overloads end such a
 * stream with one value or an error.
 */
package meltefen;

import com.netease.cc.common.okhttp.utils.HttpException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Holds the shared OkHttp client and runs RequestCalls: queued calls answer on the main thread,
 * direct calls on the calling thread.
 */
public class HttpRequestFactory {
    private static HttpRequestFactory instance;
    public OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized, so threads asking at the same moment all receive the single instance.
     */
    public static synchronized HttpRequestFactory getInstance() {
        if (instance == null) {
            instance = new HttpRequestFactory();
        }
        return instance;
    }

    public static UrlRequestBuilder get() {
        return new UrlRequestBuilder();
    }

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    /** Posts the form with the given headers and hands the JSON answer to the callback. */
    public static RequestCall post(String url, Map<String, String> headers, Map<String, String> form, ResponseCallback callback) {
        PostRequestBuilder builder = post();
        builder.name = url;
        builder.params = headers;
        builder.body = form;
        RequestCall call = builder.build();
        call.execute(false, callback);
        return call;
    }

    /** GETs the URL and hands the answer to the callback. */
    public static RequestCall request(String url, ResponseCallback callback) {
        UrlRequestBuilder builder = get();
        builder.name = url;
        RequestCall call = builder.build();
        call.execute(false, callback);
        return call;
    }

    /** Posts the voice node's request (JSON) to the ticket address it came with, with the given headers. */
    public static RequestCall requestVoiceTicket(String url, Map<String, String> headers, String req, ResponseCallback callback) {
        RequestCall call = new TextUploadRequest(url, null, null, headers, req,
                MediaType.parse("application/json; charset=utf-8"), 0).build();
        call.execute(false, callback);
        return call;
    }

    public void enqueue(final RequestCall requestCall, final ResponseCallback callback) {
        requestCall.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -2 marks a cancelled call and -1 any other I/O failure; dispatch uses the same
                // codes.
                final int code = call.isCanceled() ? -2 : -1;
                final HttpException error = new HttpException(e);
                // Only the callback moves to the main thread; the exception is built on OkHttp's
                // thread.
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error, code);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliver(response, callback, true);
            }
        });
    }

    public void dispatch(RequestCall requestCall, ResponseCallback callback) {
        Response response;
        try {
            response = requestCall.call.execute();
        } catch (IOException e) {
            callback.onFailure(new HttpException(e), requestCall.isCancelled() ? -2 : -1);
            return;
        }
        deliver(response, callback, false);
    }

    private void deliver(Response response, final ResponseCallback callback, boolean onMainThread) {
        final int code = response.code();
        Object parsed = null;
        Exception error = null;
        int errorCode = code;
        try {
            // A 404 reaches onFailure as an HttpException carrying the response and code 404. A
            // 200 whose parsing throws reaches onFailure with -1.
            if (response.isSuccessful()) {
                parsed = callback.parseResponse(response, code);
            } else {
                error = new HttpException(String.format(Locale.getDefault(), "request failed , response's code is %d", code)).withResponse(response);
            }
        } catch (Throwable t) {
            error = new HttpException(t);
            errorCode = -1;
        } finally {
            // Closing in finally releases the body whether parsing succeeded or threw, so
            // parseResponse must read everything it needs before returning.
            Util.closeQuietly(response);
        }
        final Object result = parsed;
        final Exception failure = error;
        final int failureCode = errorCode;
        // The outcome is fixed before this runnable is built, so exactly one of onFailure and
        // onSuccess runs.
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure, failureCode);
                } else {
                    callback.onSuccess(result, code);
                }
            }
        };
        if (onMainThread) {
            MainHandler.post(answer);
        } else {
            answer.run();
        }
    }

    public Observable observeRequest(RequestCall requestCall, ResponseParser parser) {
        return Observable.create(new SyncHttpSubscriber(this, requestCall, parser));
    }

    public void dispatch(ObservableEmitter emitter, Object value) {
        // Emits a single value and then completes, so subscribers never see a second item.
        emitter.onNext(value);
        emitter.onComplete();
    }

    public void dispatchError(ObservableEmitter emitter, int code, HttpException error, String url, String ip) {
        // tryOnError drops the error if the subscriber has already disposed, instead of sending it
        // to RxJava's global error handler.
        emitter.tryOnError(error);
    }
}
