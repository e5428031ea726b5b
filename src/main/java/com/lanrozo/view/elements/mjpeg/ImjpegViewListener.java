/*
 * Callbacks reporting success, error, or a bitmap.
 */
package com.lanrozo.view.elements.mjpeg;

import android.graphics.Bitmap;

public interface ImjpegViewListener {

    void success();

    void error();

    void hasBitmap(Bitmap bm);
}
