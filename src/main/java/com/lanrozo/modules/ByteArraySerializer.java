package com.lanrozo.modules;

import com.google.gson.aa;
import com.google.gson.ab;
import com.google.gson.ac;
import com.google.gson.s;
import com.google.gson.v;

import java.lang.reflect.Type;

/**
 * Writes each byte as an unsigned number, so byte -1 becomes 255, -128 becomes 128, and 127 stays
 * 127.
 */
public class ByteArraySerializer implements ac<byte[]> {

	@Override
	public v serialize(byte[] src, Type typeOfSrc,
			ab context) {
		s jsonArray = new s();
		
		for( int i = 0; i < src.length; i++ ) {
			int b = src[i];
			if (b < 0){
				// Java bytes are signed, so map them to 0..255
				b += 256;
			}
			
			jsonArray.a(new aa(Integer.valueOf(b)));
		}
		
		return jsonArray;
	}

}
