/*
 * Gson adapter that reads a JSON number or null into a Long and writes it back as a number. Every
 * read failure, including I/O and token-type errors, goes through JsonReadErrors.fail with ",
 * expected long" added.
 */
package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {
        try {
            Long result = null;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                try {
                    result = Long.valueOf(in.nextLong());
                } catch (NumberFormatException e) {
                    // Values such as 1.5 make nextLong throw NumberFormatException; the outer
                    // catch then reports it like any other error.
                    throw new JsonSyntaxException(e);
                }
            }
            return result;
        } catch (Exception e) {
            // JsonReadErrors.fail always throws
            JsonReadErrors.fail(in, new Exception(e.getMessage() + ", expected long"));
            // Only satisfies the compiler, which cannot tell that the call above never returns.
            throw null;
        }
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value((Number) value);
    }
}
