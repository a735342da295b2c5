/*
 * Gson adapter that reads a JSON number or null into a Float, going through a double. It writes
 * any Number after checking its float value.
 */
package meltefen;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FloatTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader in) throws IOException {
        try {
            Float localFloat;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                localFloat = null;
            } else {
                // Narrowing loses precision and turns out-of-range values into infinity; for
                // example, 1e40 reads as Float positive infinity.
                localFloat = (float) in.nextDouble();
            }
            return localFloat;
        } catch (Exception e) {
            // always throws
            JsonReadErrors.fail(in, new Exception(e.getMessage() + ", expected float"));
            throw null;
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        Number n = (Number) value;
        if (n == null) {
            out.nullValue();
        } else {
            // Only the float-narrowed value is checked, while out.value writes the original Number
            // without narrowing it.
            NumberChecks.checkValid(n.floatValue());
            out.value(n);
        }
    }
}
