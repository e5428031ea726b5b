/*
 * Runs a loopback HTTP server that sends two solid-colour JPEG frames as a multipart stream with
 * the boundary "frame", then closes it. An MjpegView plays that stream with a username and
 * password. The test checks the order of listener events, the Authorization header the server
 * recorded, and that playback ends on its own with nothing reported afterwards. start() runs
 * before each test and stop() after it.
 */
package com.lanrozo.view.elements.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A camera's multipart JPEG stream is read frame by frame, each frame decoded and reported to the
 * listener; the camera's credentials go along as HTTP basic authentication.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegViewTest {
    /**
     * The server is bound to port 0 so the system picks a free port, and the test reads that port
     * back through getAddress().
     */
    private HttpServer camera;
    /**
     * The listener fills this queue, and next() takes from it with a timeout, so the test can wait
     * for each event in turn.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * The server's handler stores the request's Authorization header here, and the test reads it
     * after the frames have arrived.
     */
    private String authorization;

    @Before
    public void start() throws Exception {
        byte[] red = jpeg(Color.RED, 8, 6);
        byte[] blue = jpeg(Color.BLUE, 4, 4);
        camera = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        camera.createContext("/video.mjpg", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
            // A length of 0 makes the body chunked and open-ended, so the stream ends only when
            // the output is closed after the second frame.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (byte[] image : new byte[][] { red, blue }) {
                    // Each part gets its boundary line, its headers and a blank line, with
                    // Content-Length set to the real JPEG size.
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + image.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(image);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                }
            }
        });
        camera.start();
    }

    @After
    public void stop() {
        camera.stop(0);
    }

    /**
     * The encoder needs the native graphics mode set on the class.
     */
    private static byte[] jpeg(int colour, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void eachFrameOfTheStreamIsDecodedAndReported() throws Exception {
        MjpegView view = new MjpegView(RuntimeEnvironment.getApplication());
        view.setSource("http://127.0.0.1:" + camera.getAddress().getPort() + "/video.mjpg", "admin", "secret");
        view.setListener(new ImjpegViewListener() {
            public void success() { events.add("success"); }
            public void error() { events.add("error"); }
            public void hasBitmap(Bitmap bm) { events.add(bm.getWidth() + "x" + bm.getHeight()); }
        });

        view.startPlayback();

        assertEquals("success", next());
        assertEquals("8x6", next());
        assertEquals("4x4", next());
        assertEquals("Basic YWRtaW46c2VjcmV0", authorization);
        // the stream ended: playback stops by itself without an error
        long end = System.currentTimeMillis() + 5000;
        // The view stops on its own after the stream ends, so the test polls isPlaying() for up to
        // 5 seconds.
        while (view.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(!view.isPlaying());
        // Waiting 200 ms gives a late "error" event time to show up.
        assertEquals(null, events.poll(200, TimeUnit.MILLISECONDS));
    }

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing reported", event);
        return event;
    }
}
