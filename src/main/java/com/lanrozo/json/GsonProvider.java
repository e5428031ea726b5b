package com.lanrozo.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instance that writes byte arrays as lists of unsigned ints
 */
public class GsonProvider {
    /**
     * Public and non-final, so any code can replace this shared instance.
     */
    public static Gson GSON = new GsonBuilder()
        .registerTypeAdapter(byte[].class, new ByteArraySerializer())
        .create();
}
