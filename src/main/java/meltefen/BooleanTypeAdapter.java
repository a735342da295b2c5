/*
 * Gson adapter for Boolean that accepts a JSON null, a boolean or a string, and writes back either
 * null or the boolean.
 */
package meltefen;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override public Boolean read(JsonReader reader) throws IOException {
        try {
            Boolean result = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                if (reader.peek() == JsonToken.STRING) {
                    // parseBoolean is true only for "true" in any letter case; "yes", "1" or ""
                    // all give false rather than an error.
                    result = Boolean.parseBoolean(reader.nextString());
                } else {
                    result = reader.nextBoolean();
                }
            }
            return result;
        } catch (Exception e) {
            JsonReadErrors.fail(reader, new Exception(e.getMessage() + ", expected boolean"));
            // rethrow 总会抛出异常，不会执行到这里
            throw null;
        }
    }

    @Override public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
