package com.lanrozo.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Text colours of panel elements, given by name.
 */
public class ColorUtil {
    private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();

    static {
        COLORS.put("BLACK", Color.BLACK);
        COLORS.put("DKGRAY", Color.DKGRAY);
        COLORS.put("DARKGRAY", Color.DKGRAY);
        COLORS.put("GRAY", Color.GRAY);
        COLORS.put("LTGRAY", Color.LTGRAY);
        COLORS.put("LIGHTGRAY", Color.LTGRAY);
        COLORS.put("WHITE", Color.WHITE);
        COLORS.put("RED", Color.RED);
        COLORS.put("GREEN", Color.GREEN);
        COLORS.put("BLUE", Color.BLUE);
        COLORS.put("YELLOW", Color.YELLOW);
        COLORS.put("CYAN", Color.CYAN);
        COLORS.put("MAGENTA", Color.MAGENTA);
        COLORS.put("TRANSPARENT", Color.TRANSPARENT);
    }

    /**
     * Case-insensitive colour name, else a "#RRGGBB" or "#AARRGGBB" value; anything else is white,
     * the colour a label without one shows.
     */
    public static int ColorByName(String name) {
        if (name == null) {
            return Color.WHITE;
        }
        Integer color = COLORS.get(name.trim().toUpperCase(Locale.US));
        if (color != null) {
            return color;
        }
        try {
            return Color.parseColor(name.trim());
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
