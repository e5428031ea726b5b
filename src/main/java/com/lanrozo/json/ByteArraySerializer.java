package com.lanrozo.json;

import com.google.gson.aa;
import com.google.gson.ab;
import com.google.gson.ac;
import com.google.gson.s;
import com.google.gson.v;

import java.lang.reflect.Type;

/**
 * Serialize byte array as list of unsigned ints (0-255)
 */
public class ByteArraySerializer implements ac<byte[]> {

    @Override
    public v serialize(byte[] src, Type typeOfSrc, ab context) {
        s jsonArray=new s();

        for (byte b:src)
        {
            int bVal=b;
            // Java bytes are signed; adding 256 maps -1 to 255 and -128 to 128, keeping 0-255.
            if (bVal<0) bVal+=256;
            jsonArray.a(new aa(bVal));
        }
        return jsonArray;
    }

}
