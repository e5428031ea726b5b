/*
 * Reads an MJPEG camera stream on its own thread and draws the newest frame. startPlayback starts
 * one reader thread, which opens the HTTP connection and loops over readFrame. Each decoded frame
 * goes into the volatile frame field, and postInvalidate lets onDraw paint it on the UI thread.
 * The reader field marks which thread owns playback: a thread keeps reading only while reader
 * still holds it. Stopping therefore just clears the field and interrupts. Listener callbacks run
 * on the reader thread.
 */
package com.lanrozo.view.elements.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a camera's MJPEG stream: reads a multipart HTTP response of JPEG frames on its own thread
 * and draws the latest frame scaled into the view, keeping its aspect ratio.
 */
public class MjpegView extends View {
    private static final String LOG_TAG = MjpegView.class.getSimpleName();

    private static final int CONNECT_TIMEOUT = 10000;

    private String url;
    private String username;
    private String password;
    private ImjpegViewListener listener;

    private volatile Bitmap frame;
    private volatile Thread reader;
    private final Rect destination = new Rect();

    public MjpegView(Context context) {
        super(context);
    }

    /**
     * @param url      address of the stream
     * @param username user for HTTP basic authentication, or null
     * @param password password for HTTP basic authentication, or null
     */
    public void setSource(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public void setListener(ImjpegViewListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return reader != null;
    }

    public synchronized void startPlayback() {
        // A second start while reading is ignored, and so is a start before setSource has given a
        // url.
        if (reader != null || url == null) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readStream(Thread.currentThread());
            }
        }, LOG_TAG);
        reader.start();
    }

    public synchronized void stopPlayback() {
        Thread running = reader;
        // The field is cleared before the interrupt, and the running loop ends when it next
        // compares reader with itself.
        reader = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private void readStream(Thread self) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // The same 10 s limit applies to each read, so a stalled stream ends in an IOException
            // and the error callback.
            connection.setReadTimeout(CONNECT_TIMEOUT);
            if (username != null && username.length() > 0) {
                // A null password counts as empty, so user "cam" sends "cam:" base64-encoded.
                // NO_WRAP keeps the header on one line.
                String credentials = username + ":" + (password != null ? password : "");
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            if (listener != null) {
                // success is reported once the response stream opens, before any frame arrives.
                listener.success();
            }
            byte[] jpeg;
            while (reader == self && (jpeg = readFrame(in)) != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // An undecodable frame is skipped, and the last good frame stays on screen.
                if (bm != null) {
                    frame = bm;
                    if (listener != null) {
                        listener.hasBitmap(bm);
                    }
                    postInvalidate();
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Stream failed: " + url, e);
            // After stopPlayback this thread no longer owns playback, so a failure caused by the
            // stop is not reported as an error.
            if (reader == self && listener != null) {
                listener.error();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                // Only the owning thread clears the field, so a newer thread started in the
                // meantime keeps running.
                if (reader == self) {
                    reader = null;
                }
            }
        }
    }

    /**
     * Reads the next JPEG image, from its start marker (FF D8) to its end marker (FF D9); the part
     * boundaries and headers between images are skipped.
     *
     * @return the image bytes, or null at the end of the stream
     */
    static byte[] readFrame(InputStream in) throws IOException {
        int previous = -1;
        int current;
        while ((current = in.read()) != -1) {
            if (previous == 0xFF && current == 0xD8) {
                break;
            }
            previous = current;
        }
        if (current == -1) {
            return null;
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        image.write(0xFF);
        image.write(0xD8);
        // D8 becomes the previous byte, so the start marker's FF cannot pair with a following D9.
        previous = current;
        while ((current = in.read()) != -1) {
            image.write(current);
            if (previous == 0xFF && current == 0xD9) {
                return image.toByteArray();
            }
            previous = current;
        }
        // A stream that ends in the middle of an image gives null, which the reader treats as the
        // end.
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bm = frame;
        if (bm == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole frame. For example, a 400x200 frame in a 1000x800 view
        // gets scale min(2.5, 4) = 2.5, so it is drawn 1000x500 at left 0, top 150.
        float scale = Math.min((float) getWidth() / bm.getWidth(), (float) getHeight() / bm.getHeight());
        int w = (int) (bm.getWidth() * scale);
        int h = (int) (bm.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        destination.set(left, top, left + w, top + h);
        canvas.drawBitmap(bm, null, destination, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the reader thread once the view leaves the window.
        stopPlayback();
    }
}
