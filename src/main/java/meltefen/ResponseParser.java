/*
 * Turns an OkHttp Response body into a String, JSONObject or JSONArray. Each parser reads
 * body().string(), which consumes the body, so one response can be parsed only once.
 */
package meltefen;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseParser<T> {
    T parse(Response response) throws Exception;

    /**
     * Shared JsonObjectParser instance, held as a constant on the interface.
     */
    JsonObjectParser jsonObjectParser = new JsonObjectParser();

    class StringParser implements ResponseParser<String> {
        public String parse(Response response) throws Exception {
            return response.body().string();
        }
    }

    class JsonObjectParser implements ResponseParser<JSONObject> {
        public JSONObject parse(Response response) throws Exception {
            return new JSONObject(response.body().string());
        }
    }

    class JsonArrayParser implements ResponseParser<JSONArray> {
        public JSONArray parse(Response response) throws Exception {
            return new JSONArray(response.body().string());
        }
    }

    /**
     * Evaluated when the interface is initialized; initialize builds one StringParser and one
     * JsonArrayParser and returns true.
     */
    boolean initialized = initialize();


    static boolean initialize() {
        new StringParser();
        new JsonArrayParser();
        return true;
    }

}
