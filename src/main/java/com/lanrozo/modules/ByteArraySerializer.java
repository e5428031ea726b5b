/*
 * Serializes a byte array as a JSON array of unsigned numbers from 0 to 255 instead of signed
 * bytes.
 */
package com.lanrozo.modules;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class ByteArraySerializer implements JsonSerializer<byte[]> {

	@Override
	public JsonElement serialize(byte[] src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonArray jsonArray = new JsonArray();
		
		for( int i = 0; i < src.length; i++ ) {
			int b = src[i];
			// For example, -1 becomes 255 and -128 becomes 128.
			if (b < 0){
				// Java bytes are signed, so map them to 0..255
				b += 256;
			}
			
			jsonArray.add(new JsonPrimitive(Integer.valueOf(b)));
		}
		
		return jsonArray;
	}

}
