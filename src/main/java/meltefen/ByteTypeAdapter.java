/*
 * Gson adapter for Byte that reads JSON null as null and any integer as a byte. Every read
 * exception goes to JsonReadErrors.fail with ", expected byte" appended.
 */
package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ByteTypeAdapter extends TypeAdapter<Byte> {

    @Override public Byte read(JsonReader reader) throws IOException {
        try {
            Byte result = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                try {
                    // The int is narrowed without a range check, so 300 becomes 44 (300 - 256) and
                    // -129 becomes 127.
                    result = (byte) reader.nextInt();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return result;
        } catch (Exception e) {
            JsonReadErrors.fail(reader, new Exception(e.getMessage() + ", expected byte"));
            // rethrow 总会抛出异常，不会执行到这里
            throw null;
        }
    }

    @Override public void write(JsonWriter writer, Byte value) throws IOException {
        // JsonWriter.value(Number) writes a JSON null when value is null.
        writer.value(value);
    }
}
