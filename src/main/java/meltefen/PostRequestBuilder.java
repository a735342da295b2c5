/*
 * build reuses Uri.Builder's query encoding to make the form body. It then passes the finished
 * URL, the bytes and the inherited data, params and type to FormUrlEncodedRequest, whose own build
 * gives the RequestCall.
 */
package meltefen;

import android.net.Uri;

import java.util.Map;

/**
 * Builds a form POST: the body map is sent url-encoded; extras go on the URL as query
 * parameters, params as headers.
 */
public class PostRequestBuilder extends RequestBuilder2<PostRequestBuilder> {

    public Map<String, String> body;

    public RequestCall build() {
        Uri.Builder form = new Uri.Builder();
        if (body != null) {
            for (Map.Entry<String, String> entry : body.entrySet()) {
                form.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String encoded = form.build().getEncodedQuery();
        // A null or empty body map gives a null encoded query, so an empty byte array is sent. For
        // example, body {a=1, b=x y} gives a=1&b=x%20y.
        byte[] content = encoded == null ? new byte[0] : encoded.getBytes();
        String url = this.name;
        if (url != null && this.extras != null && !this.extras.isEmpty()) {
            Uri.Builder buildUpon = Uri.parse(url).buildUpon();
            for (String key : this.extras.keySet()) {
                buildUpon.appendQueryParameter(key, this.extras.get(key));
            }
            url = buildUpon.build().toString();
        }
        return new FormUrlEncodedRequest(url, this.data, null, this.params, this.type, content).build();
    }
}
