/*
 * Builds an OkHttp PUT whose body is a whole file, with a media type that falls back to
 * application/octet-stream when none is given.
 */
package meltefen;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploadRequest extends BaseOkHttpRequest {
    public File file;
    public MediaType mediaType;
    public static MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody wrapRequestBody(RequestBody requestBody, ResponseCallback responseCallback) {
        // Returns the body as given; the callback is not used.
        return requestBody;
    }

    public FileUploadRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, File file, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        this.file = file;
        this.mediaType = mediaType;
        // The check runs after the superclass constructor, so the base request is already set up
        // when a null file throws IllegalArgumentException.
        if (this.file == null) {
            throw new IllegalArgumentException(String.format("the file can not be null !", new Object[0]));
        }
        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }

    @Override
    public RequestBody buildRequestBody() {
        // The body is built from the file itself, so the file must still exist when the request is
        // sent.
        return RequestBody.create(this.mediaType, this.file);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        // requestBuilder is inherited and already carries what the base class set up; only the PUT
        // method and body are added here.
        return requestBuilder.put(requestBody).build();
    }
}
