/*
 * Starts a second JVM once for the class, running the relay box from its source file on a free
 * loopback port, and stops it after the class. The test points the app's settings at that box,
 * starts MinionServer's activator and waits until shouldUseMinion is true. It then creates a
 * network gateway to a device socket, connects it through the relay and checks bytes in both
 * directions. After each test the gateway is disconnected and the activator stopped, waiting until
 * the relay is out of use.
 */
package com.lanrozo.minion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the paired box does not answer as on the LAN, the relay is used: a network gateway then
 * connects, sends and receives through the relay box stand-in (stubs/server/RelayBox.java on a free loopback port), which carries the
 * connection to a device peer on another loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MinionServerTest {
	private static Process box;
	private static int boxPort;
	private Gateway gateway;

	@BeforeClass
	public static void startBox() throws Exception {
		// Opening and closing a socket on port 0 yields a free port number to hand to the box.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			boxPort = probe.getLocalPort();
		}
		// Runs java from the current JVM's home with the box's source file, its port and the
		// argument remote. Stderr is merged into stdout, so the first line read below also shows a
		// startup error.
		box = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/RelayBox.java", String.valueOf(boxPort), "remote").redirectErrorStream(true).start();
		// Blocks until the box prints its first line. End of stream, or a line not starting with
		// RelayBox on, aborts the class setup with that line in the message.
		String line = new BufferedReader(new InputStreamReader(box.getInputStream())).readLine();
		if (line == null || !line.startsWith("RelayBox on")) {
			throw new IOException("relay box did not start: " + line);
		}
	}

	@AfterClass
	public static void stopBox() throws Exception {
		box.destroy();
		// The wait for the process to exit is bounded to 10 seconds.
		box.waitFor(10, TimeUnit.SECONDS);
	}

	@After
	public void stopRelaying() {
		if (gateway != null) {
			gateway.disconnect();
		}
		// After the activator stops, the loop idles up to 100 times, about 2.5 seconds plus looper
		// work, until the relay is no longer in use.
		MinionServer.get().stopActivator();
		for (int i = 0; i < 100 && MinionServer.get().shouldUseMinion(); i++) {
			idle();
		}
	}

	@Test
	public void networkGatewayConnectsSendsAndReceivesThroughTheRelay() throws Exception {
		// The settings carry the paired box id and the URL of the box started above; empty Devices
		// and Feedbacks objects fill those categories of the data manager.
		GlobalApplication.dataManager = new DataManager(new FileManager());
		Settings settings = new Settings();
		settings.setPairedBox("box-1");
		settings.setBoxConfigUrl("http://127.0.0.1:" + boxPort);
		GlobalApplication.dataManager.setCategoryObjectList(Settings.class, settings);
		GlobalApplication.dataManager.setCategoryObjectList(Devices.class, new Devices());
		GlobalApplication.dataManager.setCategoryObjectList(Feedbacks.class, new Feedbacks());

		GlobalApplication.gatewayManager = new Gateways();
		GlobalApplication.gatewayManager.setGatewayTypes(new ArrayList<GatewayType>());

		// the box's /version answers 503: the activator decides to relay
		MinionServer.get().startActivator();
		// Allows up to 200 idles of about 25 ms, roughly 5 seconds, for the activator's decision
		// to be handled on the main looper.
		for (int i = 0; i < 200 && !MinionServer.get().shouldUseMinion(); i++) {
			idle();
		}
		assertTrue("relay not in use", MinionServer.get().shouldUseMinion());

		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			device.setSoTimeout(5000);
			gateway = Gateways.createGateway(Gateways.NETWORK, "Amp", "127.0.0.1", device.getLocalPort(), 0, null);
			final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
			gateway.addFeedbackDataProcessor(new FeedbackProcessor.FeedbackDataProcessor() {
				@Override
				public boolean onReceiveData(byte[] data) {
					received.add(data);
					return true;
				}
			}, new Path(Gateways.NETWORK, "Amp", Gateways.NETWORK));

			// Through the relay, connect returns CONNECTING, and the CONNECTED state is reached
			// later via the main looper.
			assertEquals(ConnectionStatus.CONNECTING, gateway.connect());
			// The relay box opens this connection to the device socket, and the device socket's
			// 5-second timeout bounds the wait for it.
			try (Socket relayed = device.accept()) {
				relayed.setSoTimeout(5000);
				for (int i = 0; i < 200 && gateway.getConnectionStatus() != ConnectionStatus.CONNECTED; i++) {
					idle();
				}
				assertEquals(ConnectionStatus.CONNECTED, gateway.getConnectionStatus());

				// The send passes no path and no options, both null.
				gateway.sendData("VOL+\r".getBytes(StandardCharsets.UTF_8), null, null);
				byte[] command = new byte[5];
				int n = 0;
				// The 5 bytes may arrive in pieces, so each read asks only for what is still
				// missing.
				while (n < command.length) {
					n += relayed.getInputStream().read(command, n, command.length - n);
				}
				assertEquals("VOL+\r", new String(command, StandardCharsets.UTF_8));

				// The last byte lies outside ASCII, so the comparison shows the answer is passed
				// on unchanged.
				relayed.getOutputStream().write(new byte[]{'V', '2', '0', (byte) 0xC8});
				relayed.getOutputStream().flush();
				byte[] answer = null;
				// Feedback from the relay is delivered through the main looper, so each round
				// idles the looper before polling what the processor collected.
				for (int i = 0; i < 200 && answer == null; i++) {
					idle();
					answer = received.poll();
				}
				assertArrayEquals(new byte[]{'V', '2', '0', (byte) 0xC8}, answer);
			}
		}
	}

	/** Relay answers arrive on the main looper. */
	private static void idle() {
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Sleeping first gives the relay threads time to post, and idle then runs everything due
		// on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
