/*
 * Builds the device and feedback model from inline XML, swaps in an overriding screen notification
 * handler, then connects a gateway to a loopback server socket whose accepted end writes a device
 * answer. The test thread alternates short sleeps with idling the Robolectric main looper, so
 * anything posted there is delivered before the queue of recorded texts is polled. The static
 * handler is cleared and the gateway disconnected after each run, so later tests start without
 * them.
 */
package com.lanrozo.feedbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.NotificationHandler;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A serial device on an RS232 gateway answers "PWR1\r"; with the device and its text feedback
 * loaded and the feedback active, the answer reaches the screen's notification handler as the
 * text feedback "On".
 */
@RunWith(RobolectricTestRunner.class)
public class SerialFeedbackTest {
	/**
	 * Device 7 is reached through a path whose second element names "Den 232", the gateway the
	 * test creates below; the id 7 ties it to the feedback's device attribute.
	 */
	private static final String DEVICES = "<Devices><Device id=\"7\" name=\"Receiver\"><Path>"
			+ "<DataElement id=\"0\" name=\"ON-Link 232\"/><DataElement id=\"0\" name=\"Den 232\"/>"
			+ "<DataElement id=\"0\" name=\"RS232\"/><DataElement id=\"0\" name=\"1\"/></Path></Device></Devices>";
	/**
	 * Feedback 31 for device 7 matches answers starting with "PWR"; its two values carry targets 0
	 * and 1, and the test expects the answer "PWR1\r" to select the one named "On".
	 */
	private static final String FEEDBACKS = "<Feedbacks><DeviceFeedback id=\"31\" name=\"Power\" startsWith=\"PWR\""
			+ " endsWith=\"\" length=\"0\" tokenized=\"false\" delimiter=\"\" device=\"7\">"
			+ "<DeviceTextFeedback name=\"Power\"><DeviceTextFeedbackCode name=\"PowerState\" prefix=\"\" suffix=\"\""
			+ " tokenPosition=\"0\" spanLength=\"0\">"
			+ "<DeviceTextFeedbackValue name=\"Off\" replace=\"Off\" target=\"0\" tokenPosition=\"0\" spanLength=\"0\"/>"
			+ "<DeviceTextFeedbackValue name=\"On\" replace=\"On\" target=\"1\" tokenPosition=\"0\" spanLength=\"0\"/>"
			+ "</DeviceTextFeedbackCode></DeviceTextFeedback></DeviceFeedback></Feedbacks>";

	private Gateway gateway;

	/**
	 * Runs even when an assertion fails, so the static handler set by the test cannot leak into
	 * another test and the gateway's socket gets closed.
	 */
	@After
	public void close() {
		StartApplicationLaunch.updateStatusHandler = null;
		if (gateway != null) {
			gateway.disconnect();
		}
	}

	@Test
	public void serialAnswerBecomesTextFeedbackOnTheScreensHandler() throws Exception {
		GlobalApplication.dataManager = new DataManager(new FileManager());
		GlobalApplication.dataManager.setCategoryObjectList(Devices.class,
				GlobalApplication.dataManager.getObjectModelFromStream(DEVICES, Devices.class));
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getObjectModelFromStream(FEEDBACKS, Feedbacks.class);
		GlobalApplication.dataManager.setCategoryObjectList(Feedbacks.class, feedbacks);
		// Activated on the very object registered on the line above, so the data manager holds the
		// activated instance.
		feedbacks.getDeviceFeedback(31).activate();

		final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
		StartApplicationLaunch screen = Robolectric.buildActivity(StartApplicationLaunch.class).get();
		// The override joins ID, feedback name and text from the message's bundle with spaces,
		// e.g. "31 PowerState On", so one equality check covers all three.
		StartApplicationLaunch.updateStatusHandler = new NotificationHandler(screen, new ImageView(screen),
				new ImageView(screen), new ProgressBar(screen), null, screen, null) {
			@Override
			public void updateTextFeedback(Message message) {
				texts.add(message.getData().getLong("ID") + " " + message.getData().getString("feedbackName") + " "
						+ message.getData().getString("text"));
			}
		};

		// Port 0 lets the system pick a free port; a backlog of 1 is enough because only the
		// gateway connects.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			gateway = Gateways.createGateway(Gateways.ITACH_RS232_GC, "Den 232", "127.0.0.1", 0, 0, null);
			// The gateway was created with port 0, so the peer's real port is set before
			// connecting.
			gateway.setPort(peer.getLocalPort());
			assertEquals(ConnectionStatus.CONNECTED, gateway.connect());
			try (Socket device = peer.accept()) {
				device.getOutputStream().write("PWR1\r".getBytes(StandardCharsets.UTF_8));
				device.getOutputStream().flush();

				String text = null;
				// Up to 100 rounds of 30 ms, about 3 seconds, stopping as soon as a text has
				// arrived.
				for (int i = 0; i < 100 && text == null; i++) {
					Thread.sleep(30);
					shadowOf(Looper.getMainLooper()).idle();
					text = texts.poll();
				}
				assertNotNull("no text feedback reached the handler", text);
				assertEquals("31 PowerState On", text);
			}
		}
	}
}
