/*
 * Gson serializer that writes a byte array as a JSON array of numbers from 0 to 255 rather than
 * signed byte values.
 */
package com.lanrozo.json;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Serialize byte array as list of unsigned ints (0-255)
 */
public class ByteArraySerializer implements JsonSerializer<byte[]> {

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray jsonArray=new JsonArray();

        for (byte b:src)
        {
            int bVal=b;
            // Java bytes are signed, so adding 256 maps -1 to 255 and -128 to 128, while
            // non-negative bytes pass through unchanged.
            if (bVal<0) bVal+=256;
            jsonArray.add(new JsonPrimitive(bVal));
        }
        return jsonArray;
    }

}
