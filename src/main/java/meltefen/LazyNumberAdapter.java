/*
 * A Gson type adapter for Number that writes values straight through and reads them lazily. A JSON
 * null becomes null, and a JSON number is kept as its text inside a LazilyParsedNumber, so its
 * parsing is deferred until it is used. Any other token is rejected.
 */
package meltefen;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LazyNumberAdapter extends TypeAdapter<Number> {
    @Override // com.google.gson.TypeAdapter
    public void write(JsonWriter jsonWriter, Number number) throws IOException {
        jsonWriter.value(number);
    }

    @Override // com.google.gson.TypeAdapter
    public Number read(JsonReader jsonReader) throws IOException {
        Number number;
        try {
            JsonToken peek = jsonReader.peek();
            if (peek == JsonToken.NULL) {
                jsonReader.nextNull();
                number = null;
            } else if (peek != JsonToken.NUMBER) {
                throw new JsonSyntaxException("Expecting number, got: " + peek);
            } else {
                number = new LazilyParsedNumber(jsonReader.nextString());
            }
            return number;
        } catch (Exception e) {
            String message = e.getMessage();
            JsonReadErrors.fail(jsonReader, new Exception(message + ", expected Number"));
            throw null;
        }
    }
}
