/*
 * GET variant of BaseOkHttpRequest: it supplies no request body and builds the request from the
 * inherited requestBuilder with get().
 */
package meltefen;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilderTask extends BaseOkHttpRequest {

    public RequestBuilderTask(String url, Object tag, Map<String, String> params, Map<String, String> headers, int style) {
        super(url, tag, params, headers, style);
    }

    @Override
    public RequestBody buildRequestBody() {
        return null;
    }

    @Override
    public okhttp3.Request buildRequest(RequestBody body) {
        return requestBuilder.get().build();
    }
}
