/*
 * Builds an OkHttp POST carrying a string body. The media type falls back to UTF-8 text/plain when
 * none is given.
 */
package meltefen;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TextUploadRequest extends BaseOkHttpRequest {
    public String content;
    public MediaType mediaType;
    public static MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    public TextUploadRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        this.content = content;
        this.mediaType = mediaType;
        // Checked after the superclass constructor has already run; a null string throws
        // IllegalArgumentException.
        if (this.content == null) {
            throw new IllegalArgumentException(String.format("the content can not be null !", new Object[0]));
        }
        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    public RequestBody buildRequestBody() {
        // The string is encoded using the charset named by the media type.
        return RequestBody.create(this.mediaType, this.content);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        return requestBuilder.post(requestBody).build();
    }
}
