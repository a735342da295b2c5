/*
 * Builds an OkHttp POST whose body is the given bytes, sent as-is under the UTF-8 form-urlencoded
 * media type. The bytes must already be encoded by the caller.
 */
package meltefen;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FormUrlEncodedRequest extends BaseOkHttpRequest {
    public byte[] content;
    public static MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public FormUrlEncodedRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id, byte[] content) {
        super(url, tag, params, headers, id);
        this.content = content;
    }

    @Override
    public RequestBody buildRequestBody() {
        return RequestBody.create(MEDIA_TYPE, this.content);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        // requestBuilder is inherited from the base request; only the POST method and body are
        // added here.
        return requestBuilder.post(requestBody).build();
    }
}
