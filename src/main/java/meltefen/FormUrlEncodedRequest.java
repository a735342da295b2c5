/*
 * Sends raw bytes as the body of a POST request typed application/x-www-form-urlencoded in UTF-8,
 * so the bytes must already be form-encoded.
 */
package meltefen;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FormUrlEncodedRequest extends BaseOkHttpRequest {
    public byte[] content;
    public static MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public FormUrlEncodedRequest(String str, Object obj, Map<String, String> map, Map<String, String> map2, int i, byte[] bArr) {
        super(str, obj, map, map2, i);
        this.content = bArr;
    }

    @Override
    public RequestBody buildRequestBody() {
        return RequestBody.create(MEDIA_TYPE, this.content);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        return requestBuilder.post(requestBody).build();
    }
}
