/*
 * Runs a local HTTP server that acts as the device and records the path of each request, points
 * the sample Receiver HTTP gateway at its port, and starts the command executor before panel 7 is
 * loaded and its slider is taken. Each test builds the slider's seek bar through ElementFactory,
 * feeds it touch events and polls the request queue to see when codes were sent: only on release
 * by default, or on each new step in drag mode.
 */
package com.lanrozo.view.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.DataFilesRoundTripTest;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Slider;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.modules.ModuleRequestsTest;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A slider's seek bar sends the slider's device code through the command executor and the device's
 * gateway: at release, or on each step while dragging, as the slider says.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSeekBarTest {
    private HttpServer device;
    /**
     * Filled on the server's handler thread and read on the test thread with timed polls, which is
     * why it is a blocking queue.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private Slider slider;
    private CustomSeekBar seekBar;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free loopback port; the chosen port is read back for the
        // gateway.
        device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        device.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 sends a 200 with no body, so the exchange can be closed at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        device.start();

        // the app keeps its files on external storage when it is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataFilesRoundTripTest.installSamples();
        // The test resource's device5.xml is written over the sample copy of that file.
        try (InputStream in = getClass().getResourceAsStream("device5.xml");
             OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite("device5.xml")) {
            out.write(in.readAllBytes());
        }
        // The Receiver gateway from the samples is given the server's port and connected before
        // any command is sent.
        Gateway receiver = GlobalApplication.gatewayManager.getGateway(Gateways.HTTP, "Receiver");
        receiver.setPort(device.getAddress().getPort());
        receiver.connect();
        // Codes travel through the command executor, so it has to be running before the seek bar
        // sends anything; stop() quits it again.
        ModuleRequestsTest.startCommandExecutor();

        GlobalApplication.loadPanels();
        // Every Slider on the page is assigned in turn, so the last one found is used.
        for (PageElement element : GlobalApplication.getPanel(7L).getPortraitPage(0).getPageElements()) {
            if (element instanceof Slider) {
                slider = (Slider) element;
            }
        }
    }

    @After
    public void stop() throws InterruptedException {
        device.stop(0);
        // the command executor's looper holds a thread of the app's shared pool until it quits
        ModuleRequestsTest.stopCommandExecutor();
    }

    private void layOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout page = new RelativeLayout(activity);
        // Each call builds a new seek bar in a fresh activity, so no touch state carries over from
        // an earlier layout.
        seekBar = (CustomSeekBar) new ElementFactory(activity, 100, 100, false).getElementView(slider).getView();
        page.addView(seekBar);
        activity.setContentView(page);
        // Idling runs the layout pass, so getWidth and getHeight are set before touch() uses them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x is a fraction of the bar's width, so 0.7 on a 500-pixel bar touches at 350; y is the
        // vertical middle.
        MotionEvent event = MotionEvent.obtain(now, now, action, seekBar.getWidth() * fraction, seekBar.getHeight() / 2f, 0);
        seekBar.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void releasedSliderSendsItsStepCommandOnce() throws Exception {
        layOut();
        touch(MotionEvent.ACTION_DOWN, 0.2f);
        touch(MotionEvent.ACTION_MOVE, 0.7f);
        // While the finger is down nothing may arrive within 300 ms, because by default this
        // slider sends only on release.
        assertNull("sent before release", requests.poll(300, TimeUnit.MILLISECONDS));
        touch(MotionEvent.ACTION_UP, 0.7f);

        assertEquals("/volume?level=10", next());
        // A single release sends one request, not two.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        // the slider follows the bar, and feedback waits while a finger is down
        assertEquals(seekBar.getProgress(), slider.getProgress());
        assertEquals(false, seekBar.isTouching);
    }

    @Test
    public void draggedSliderSendsEachNewStep() throws Exception {
        // The mode is switched before layOut builds the bar.
        slider.setSendCommandsOn(Slider.SLIDER_SEND_COMMANDS_ON_DRAG);
        layOut();
        touch(MotionEvent.ACTION_DOWN, 0.2f);
        // In drag mode, pressing the bar already sends a step.
        next();
        assertEquals(true, seekBar.isTouching);
        // A move to the press position adds no new step; only the move to 0.8 sends one.
        touch(MotionEvent.ACTION_MOVE, 0.2f);
        touch(MotionEvent.ACTION_MOVE, 0.8f);
        next();
        touch(MotionEvent.ACTION_UP, 0.8f);
        // Releasing at the step that was already sent must not send it again.
        assertNull("a step was sent twice", requests.poll(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Waits up to five seconds for the next request and fails the test if none comes.
     */
    private String next() throws InterruptedException {
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("no command reached the device", request);
        return request;
    }
}
