/*
 * Creates gateways through Gateways.createGateway without connecting them and drives their code
 * directly. For relay reports, a feedback processor is registered for output 1 of a relay path and
 * the report is fed to the gateway's onReceiveData together with its private connection, fetched
 * by reflection; the processor's trimmed text is what the test compares. For the timeout,
 * resetTimeout is called twice and the main looper idled before the response handler is checked
 * for a pending timeout message.
 */
package com.lanrozo.gateways.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A relay's state report on a gateway's main connection reaches the listener registered for the
 * relay's path (GC-100-12 and FC-28), and a second command sent while the first one's response
 * timeout is pending keeps a response timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayFeedbackAndTimeoutTest {

	@Test
	public void relayStateReachesTheRelayPathsListener() throws Exception {
		// Empty Devices and Feedbacks lists are registered so the reports are handled with no
		// configured device feedback.
		GlobalApplication.dataManager = new DataManager(new FileManager());
		GlobalApplication.dataManager.setCategoryObjectList(Devices.class,
				GlobalApplication.dataManager.getObjectModelFromStream("<Devices/>", Devices.class));
		GlobalApplication.dataManager.setCategoryObjectList(Feedbacks.class,
				GlobalApplication.dataManager.getObjectModelFromStream("<Feedbacks/>", Feedbacks.class));

		// The expected text is the report minus its trailing carriage return, which the processor
		// trims off.
		assertEquals("state,3:1,1", relayReport(Gateways.GC_100_12, "Relay", "state,3:1,1\r"));
		assertEquals("RELAY 1 ON", relayReport(Gateways.FC_28, "Relay & GPIO", "RELAY 1 ON\r"));
	}

	@Test
	public void secondCommandKeepsAResponseTimeout() {
		GC10012 gateway = (GC10012) Gateways.createGateway(Gateways.GC_100_12, "Den GC", "127.0.0.1", 0, 0, null);
		gateway.resetTimeout();
		gateway.resetTimeout();
		// Idling runs only messages already due; a response timeout lies in the future, so it
		// should still be queued afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no response timeout left", gateway.responseHandler.hasMessages(GCGateway.RESPONSE_TIMEOUT_MESSAGE));
	}

	/** What the listener for relay 1 of a new gateway of this type receives from the report. */
	private static String relayReport(String type, String outputType, String report) throws Exception {
		// Port 0 and no connect: the report is injected directly, so no socket is needed.
		Gateway gateway = Gateways.createGateway(type, "Den", "127.0.0.1", 0, 0, null);
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		Path relay = new Path(type, "Den", outputType);
		// Only channel 1 is registered, so both reports must be routed to that relay for anything
		// to arrive.
		relay.setOutputChannel(1);
		gateway.addFeedbackDataProcessor(new FeedbackProcessor.FeedbackDataProcessor() {
			@Override
			public boolean onReceiveData(byte[] data) {
				received.add(new String(data, StandardCharsets.UTF_8).trim());
				return true;
			}
		}, relay);
		// The connection field is private to Gateway, so reflection reads it and onReceiveData
		// receives the gateway's own connection object.
		Field connection = Gateway.class.getDeclaredField("connection");
		connection.setAccessible(true);
		gateway.onReceiveData(report.getBytes(StandardCharsets.UTF_8), (Connection) connection.get(gateway));
		// Returns null after 2 seconds if no processor got the report, which then fails the
		// equality check.
		return received.poll(2, TimeUnit.SECONDS);
	}
}
