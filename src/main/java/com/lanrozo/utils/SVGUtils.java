package com.lanrozo.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SVGUtils {
    private static final String LOG_TAG = "SVG_UTILS";

    /*
     * Generate a bitmap from an svg resource
     *
     * @param resources
     *
     * @param resourceId
     *
     * @param width
     *
     * @param height
     *
     * @param rotate - rotation in degrees
     *
     * @param color - multiplied over the bitmap
     *
     * @return BitmapDrawable, or null for a non-positive size or an invalid svg
     */
    public static BitmapDrawable svgToBitmapDrawable(Resources resources, int resourceId, int width, int height, int rotate, int color) {
        // A zero or negative width or height skips all work and returns null, since a bitmap
        // cannot be created with such a size.
        if (width > 0 && height > 0) {
            try {
                SVG svg = SVG.getFromResource(resources, resourceId);
                svg.setDocumentWidth(width);
                svg.setDocumentHeight(height);
                svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.STRETCH);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Rotation pivots on the center using integer division; for example, 101x60 turns
                // about (50, 30).
                canvas.rotate(rotate, width / 2, height / 2);
                svg.renderToCanvas(canvas);
                BitmapDrawable bmd = new BitmapDrawable(resources, bitmap);
                // MULTIPLY tints the drawn pixels by the color.
                bmd.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                bmd.setLevel(rotate);

                return bmd;
            } catch (SVGParseException ex) {
                // Only SVGParseException is caught here, and it falls through to return null.
                Log.v(LOG_TAG, "Invalid svg size");
            }
        }

        return null;
    }
}
