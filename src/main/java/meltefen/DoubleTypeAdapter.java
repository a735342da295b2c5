/*
 * Gson adapter that reads a JSON number or null into a Double. It writes any Number back after
 * checking it as a double.
 */
package meltefen;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DoubleTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader in) throws IOException {
        try {
            Double localDouble;
            if (in.peek() == JsonToken.NULL) {
                // A JSON null has to be consumed with nextNull so the reader moves past it; it
                // becomes a null Double.
                in.nextNull();
                localDouble = null;
            } else {
                // Gson's nextDouble also accepts a numeric string, so "2.5" reads as 2.5.
                localDouble = in.nextDouble();
            }
            return localDouble;
        } catch (Exception e) {
            // always throws
            JsonReadErrors.fail(in, new Exception(e.getMessage() + ", expected double"));
            // Never reached; it only lets the catch block end without a return value.
            throw null;
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        Number n = (Number) value;
        if (n == null) {
            out.nullValue();
        } else {
            // The check sees the value widened to a double, but out.value writes the original
            // Number.
            NumberChecks.checkValid(n.doubleValue());
            out.value(n);
        }
    }
}
