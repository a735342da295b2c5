/*
 * Wraps one HTTP request built from a BaseOkHttpRequest and runs it through the OkHttp client of
 * HttpRequestFactory. createCall fills request and call; getUrl and isCancelled read call, and
 * execute and observe both call createCall once the url check passes. Setting any of the three
 * timeouts makes createCall build a derived client for this request alone; otherwise the shared
 * client is used.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class RequestCall {
    public BaseOkHttpRequest config;
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public Call call = null;
    public Request request = null;
    public OkHttpClient timeoutClient = null;

    public void cancel() {
    }

    public RequestCall(BaseOkHttpRequest config) {
        this.config = config;
    }

    /**
     * Builds the request body, lets config wrap it with callback (null from observe), and stores
     * the new request and call in fields, replacing any earlier ones.
     */
    public Call createCall(ResponseCallback callback) {
        BaseOkHttpRequest requestConfig = this.config;
        this.request = requestConfig.buildRequest(requestConfig.wrapRequestBody(requestConfig.buildRequestBody(), callback));
        // Example: readTimeout 5000 with the other two at 0 gives read 5000, write 20000 and
        // connect 20000 ms. The defaults are written back to the fields, so a later createCall
        // finds all three set.
        if (this.readTimeout > 0 || this.writeTimeout > 0 || this.connectTimeout > 0) {
            long read = this.readTimeout;
            if (read <= 0) {
                read = 20000;
            }
            this.readTimeout = read;
            long write = this.writeTimeout;
            if (write <= 0) {
                write = 20000;
            }
            this.writeTimeout = write;
            long connect = this.connectTimeout;
            this.connectTimeout = connect > 0 ? connect : 20000L;
            this.timeoutClient = HttpRequestFactory.getInstance().client.newBuilder().readTimeout(this.readTimeout, TimeUnit.MILLISECONDS).writeTimeout(this.writeTimeout, TimeUnit.MILLISECONDS).connectTimeout(this.connectTimeout, TimeUnit.MILLISECONDS).build();
            this.call = this.timeoutClient.newCall(this.request);
        } else {
            this.call = HttpRequestFactory.getInstance().client.newCall(this.request);
        }
        return this.call;
    }

    public String getUrl() {
        Call call = this.call;
        // Before createCall there is no call, so this returns "".
        if (call != null && call.request() != null && this.call.request().url() != null) {
            return this.call.request().url().toString();
        }
        return "";
    }

    public boolean isCancelled() {
        Call call = this.call;
        // A RequestCall whose call was never created counts as cancelled.
        if (call == null) {
            return true;
        }
        return call.isCanceled();
    }

    /**
     * Callers on the main thread pass false: the call is queued and answers on the main thread;
     * true runs it on the calling thread (a caller off the main thread).
     */
    public final void execute(boolean onCallingThread, ResponseCallback callback) {
        BaseOkHttpRequest requestConfig = this.config;
        // A null config or callback makes execute do nothing and invokes no callback.
        if (requestConfig != null && callback != null) {
            // An invalid config is reported later through UrlErrorRunnable posted to MainHandler,
            // so the callback never runs inside execute.
            if (!requestConfig.valid) {
                Log.e("RequestCall", new IllegalArgumentException(String.format("unexpected url: %s", requestConfig.url)), true);
                MainHandler.post(new UrlErrorRunnable(this, callback));
                return;
            }
            createCall(callback);
            Request request = this.request;
            int nRetryCount = this.config.maxRetry;
            if (onCallingThread) {
                HttpRequestFactory.getInstance().dispatch(this, callback);
            } else {
                HttpRequestFactory.getInstance().enqueue(this, callback);
            }
        }
    }

    public Observable<JSONObject> observe() {
        ResponseParser.JsonObjectParser parser = ResponseParser.jsonObjectParser;
        // Uses hasValidUrl, not the valid field that execute checks; a bad url returns an
        // Observable that signals the error instead of throwing.
        if (!this.config.hasValidUrl()) {
            IllegalArgumentException err = new IllegalArgumentException(String.format("unexpected url: %s", this.config.url));
            Log.e("RequestCall", err, true);
            return Observable.error(err);
        }
        // There is no ResponseCallback here, so the body is wrapped with null.
        createCall(null);
        return HttpRequestFactory.getInstance().observeRequest(this, parser);
    }
}
