/*
 * Builder that adds a file and its media type to the inherited request fields and builds the call
 * through a FileUploadRequest.
 */
package meltefen;

import java.io.File;

import okhttp3.MediaType;

public class FileRequestBuilder extends RequestBuilder2<FileRequestBuilder> {

    public File file;

    public MediaType mediaType;

    public RequestCall build() {
        return new FileUploadRequest(
                name,
                data,
                extras,
                params,
                file,
                mediaType,
                type).build();
    }
}
