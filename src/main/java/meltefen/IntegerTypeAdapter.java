/*
 * Gson adapter that reads a JSON number or null into an Integer and writes it back as a number.
 * Every read failure is reported through JsonReadErrors.fail with ", expected Integer" added to
 * the message.
 */
package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {
        try {
            Integer result = null;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                try {
                    result = Integer.valueOf(in.nextInt());
                } catch (NumberFormatException e) {
                    // Non-integral or out-of-range values such as 1.5 or 3000000000 make nextInt
                    // throw NumberFormatException; the outer catch then handles it like any other
                    // error.
                    throw new JsonSyntaxException(e);
                }
            }
            return result;
        } catch (Exception e) {
            // JsonReadErrors.fail always throws
            JsonReadErrors.fail(in, new Exception(e.getMessage() + ", expected Integer"));
            // Only satisfies the compiler, which cannot tell that the call above never returns.
            throw null;
        }
    }

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value((Number) value);
    }
}
