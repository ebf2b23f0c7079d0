/*
 * Parses a response body into an object with a Gson TypeAdapter, reading the body as a character
 * stream. convert casts its argument to ResponseBody, so any other argument throws
 * ClassCastException.
 */
package net.alsanix;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Convert bytes from json.
 */

final class GsonResponseBodyConverter implements Converter {

    private final Gson gson;
    private final TypeAdapter adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public Object fromBody(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            Object result = adapter.read(jsonReader);
            // Trailing content after the first value, such as "{}{}", is rejected; the finally
            // block closes the body whether parsing succeeds or throws.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }

    @Override
    public Object convert(Object value) throws IOException {
        return fromBody((ResponseBody) value);
    }

}
