/*
 * Base for fluent request builders: addParam returns the builder typed as the subclass T, so calls
 * chain.
 */
package meltefen;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder2<T extends RequestBuilder2> {
    public String name;
    public Object data;
    public int type;
    public Map<String, String> params;
    public Map<String, String> extras;

    /**
     * The map is created on first use as a LinkedHashMap, keeping insertion order, and a repeated
     * key replaces its value in place.
     */
    public T addParam(String key, String value) {
        if (this.params == null) {
            this.params = new LinkedHashMap();
        }

        this.params.put(key, value);
        return (T) this;
    }
}
