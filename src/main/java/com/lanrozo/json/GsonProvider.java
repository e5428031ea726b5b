package com.lanrozo.json;

import com.google.gson.k;
import com.google.gson.q;

/**
 * Shared Gson instance that writes byte arrays as lists of unsigned ints
 */
public class GsonProvider {
    /**
     * Public and non-final, so any code can replace this shared instance.
     */
    public static k GSON = new q()
        .a(byte[].class, new ByteArraySerializer())
        .a();
}
