/*
 * Builds a request whose extras map is also appended as query parameters to the URL held in name,
 * before everything is passed to RequestBuilderTask.
 */
package meltefen;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlRequestBuilder extends RequestBuilder2<UrlRequestBuilder> implements MarkerInterface {
    public RequestCall build() {
        if (!(this.extras == null || this.name == null || this.extras == null || this.extras.isEmpty())) {
            Uri.Builder buildUpon = Uri.parse(this.name).buildUpon();
            for (String key : this.extras.keySet()) {
                buildUpon.appendQueryParameter(key, this.extras.get(key));
            }
            this.name = buildUpon.build().toString();
        }
        return new RequestBuilderTask(this.name, this.data, this.extras, this.params, this.type).build();
    }

    public UrlRequestBuilder addParam2(String key, String value) {
        if (this.extras == null) {
            this.extras = new LinkedHashMap<>();
        }
        this.extras.put(key, value);
        return this;
    }

    public UrlRequestBuilder setParams(Map<String, String> map) {
        this.extras = map;
        return this;
    }

    public UrlRequestBuilder addObjectParam(String key, Object value) {
        // A null value is stored as the string "null".
        return addParam2(key, String.valueOf(value));
    }
}
