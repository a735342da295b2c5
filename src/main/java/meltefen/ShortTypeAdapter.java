/*
 * Gson adapter for Short that reads JSON null as null and any integer as a short. Every read
 * exception goes to JsonReadErrors.fail with ", expected short" appended.
 */
package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ShortTypeAdapter extends TypeAdapter<Short> {
    @Override
    public Short read(JsonReader reader) throws IOException {
        try {
            Short result = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                try {
                    // Narrowed without a range check, so 70000 becomes 4464 (70000 - 65536).
                    result = (short) reader.nextInt();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return result;
        } catch (Exception e) {
            JsonReadErrors.fail(reader, new Exception(e.getMessage() + ", expected short"));
            // rethrow 总会抛出异常，不会执行到这里
            throw null;
        }
    }

    @Override
    public void write(JsonWriter writer, Short value) throws IOException {
        // JsonWriter.value(Number) writes a JSON null when value is null.
        writer.value(value);
    }
}
