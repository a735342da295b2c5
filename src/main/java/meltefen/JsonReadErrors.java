package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

/**
 * Failure of the lenient Gson adapters: the cause's message with the reader's JSON path.
 */
public class JsonReadErrors {

    /** Always throws. */
    public static void fail(JsonReader reader, Exception cause) {
        throw new JsonSyntaxException(cause.getMessage() + " at path " + reader.getPath(), cause);
    }
}
