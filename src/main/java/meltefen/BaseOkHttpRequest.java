/*
 * Copies a request's url, tag and headers into an OkHttp Request.Builder at construction, while
 * subclasses supply the body and the Request through the abstract methods. build hands this whole
 * object to a RequestCall.
 */
package meltefen;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One HTTP request as the builders describe it: the url, its tag and headers; subclasses give
 * the body and the method.
 */
public abstract class BaseOkHttpRequest {
    public String url;
    public Object tag;
    public Map<String, String> params;
    public Map<String, String> headers;
    public int id;
    public int maxRetry;
    /**
     * False when the url is null or not an http(s) URL that OkHttp can parse; the builder then
     * gets no url, tag or headers.
     */
    public boolean valid;
    public Request.Builder requestBuilder = new Request.Builder();

    public BaseOkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        // hasValidUrl runs inside the constructor, before any subclass field has been assigned.
        this.valid = hasValidUrl();
        if (this.valid) {
            requestBuilder.url(url).tag(tag);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // addHeader keeps repeated names instead of replacing the earlier value.
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
    }

    public boolean hasValidUrl() {
        return url != null && HttpUrl.parse(url) != null;
    }

    public abstract RequestBody buildRequestBody();

    public RequestBody wrapRequestBody(RequestBody requestBody, ResponseCallback responseCallback) {
        // By default the body is returned unchanged and the callback is not used.
        return requestBody;
    }

    public abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }
}
