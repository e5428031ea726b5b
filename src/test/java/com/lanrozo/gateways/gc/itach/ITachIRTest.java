/*
 * Each test gets a loopback server socket as the gateway's peer: the gateway is created, its port
 * changed to the peer's while waiting for the disconnect event that change fires, then connected,
 * and the accepted socket gets a read timeout. A command is sent on output 2, the peer reads up to
 * the carriage return and either answers with the id it found or stays silent. The main looper is
 * then advanced 4 seconds of virtual time, and the socket and the status show whether the gateway
 * kept or closed the connection.
 */
package com.lanrozo.gateways.gc.itach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An IR command through an iTach-type gateway to a peer that plays the gateway on a loopback port:
 * the command arrives as one sendir line ended by a carriage return, and the gateway's answer
 * decides whether the connection is kept past the response timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class ITachIRTest {
	private ServerSocket peer;
	private Socket accepted;
	private Gateway gateway;
	private Path path;

	@Before
	public void connect() throws Exception {
		// Port 0 gives a free port; a backlog of 1 suffices since only the gateway connects.
		peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gateway = Gateways.createGateway(Gateways.ITACH_IR_GC, "Living room", "127.0.0.1", 0, 0, null);
		setPortAndAwaitItsDisconnect(peer.getLocalPort());
		assertEquals(ConnectionStatus.CONNECTED, gateway.connect());
		accepted = peer.accept();
		// A 3 second read timeout keeps a missing line from hanging the test; the read then throws
		// SocketTimeoutException.
		accepted.setSoTimeout(3000);
		// Polled rather than read once, since the status may be updated after connect() returns.
		awaitStatus(ConnectionStatus.CONNECTED);
		path = new Path(Gateways.ITACH_IR_GC, "Living room", "IR");
		// Output 2 appears as the "1:2" address in the sendir line checked below.
		path.setOutputChannel(2);
	}

	@After
	public void close() throws Exception {
		// The gateway disconnects first, then the peer's sockets are closed.
		gateway.disconnect();
		accepted.close();
		peer.close();
	}

	@Test
	public void irCommandArrivesAsSendirLineAndCompleteirKeepsTheConnection() throws Exception {
		gateway.sendData("38000,1,1,342,171,21,21".getBytes(StandardCharsets.UTF_8), path, null);

		String line = readLine(accepted.getInputStream());
		// The third field is an id picked by the gateway, so the pattern accepts any digits there
		// and the id is read back below.
		assertTrue(line, line.matches("sendir,1:2,\\d+,38000,1,1,342,171,21,21"));
		String id = line.split(",")[2];
		// The answer repeats address and id, e.g. "completeir,1:2,5\r" for id 5.
		accepted.getOutputStream().write(("completeir,1:2," + id + "\r").getBytes(StandardCharsets.UTF_8));
		accepted.getOutputStream().flush();
		// Waits until the answer has been posted to the main looper, so the idling below does not
		// run before it arrives.
		awaitPendingMainLooperMessage();
		// Advances virtual time by 4 seconds so a response timeout queued by the send comes due if
		// it is still pending.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);

		Thread.sleep(300);
		assertEquals(ConnectionStatus.CONNECTED, gateway.getConnectionStatus());
		// A read that times out here shows the socket neither received data nor was closed.
		accepted.setSoTimeout(300);
		try {
			fail("the gateway side sent or closed: " + accepted.getInputStream().read());
		} catch (SocketTimeoutException stillOpen) {
			// nothing sent and nothing closed: the connection is kept
		}
	}

	@Test
	public void noAnswerWithinTheResponseTimeoutDropsTheConnection() throws Exception {
		gateway.sendData("38000,1,1,342,171,21,21".getBytes(StandardCharsets.UTF_8), path, null);
		readLine(accepted.getInputStream());

		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);

		// -1 means the gateway closed its end once the response timeout ran out.
		assertEquals(-1, accepted.getInputStream().read());
		awaitStatus(ConnectionStatus.NOT_CONNECTED);
	}

	/**
	 * A new port disconnects first, and the bus hands that NOT_CONNECTED on from a pool thread:
	 * it is awaited, so that it cannot arrive after the connect's CONNECTED.
	 */
	private void setPortAndAwaitItsDisconnect(int port) throws Exception {
		Field connection = Gateway.class.getDeclaredField("connection");
		connection.setAccessible(true);
		// The watcher reports the UUID of the gateway's private connection, fetched by reflection,
		// so its events can be matched to that connection.
		final UUID uuid = ((Connection) connection.get(gateway)).getUUID();
		final CountDownLatch reported = new CountDownLatch(1);
		ConnectionStatusEvent.Handler watcher = new ConnectionStatusEvent.Handler() {
			public String getHost() { return null; }
			public Integer getPort() { return null; }
			public UUID getUUID() { return uuid; }
			public void onConnectionStatusChange(ConnectionStatusEvent status) { reported.countDown(); }
		};
		BusProvider.get().register(watcher, ConnectionStatusEvent.TYPE);
		gateway.setPort(port);
		// Fails if no status change arrives within 2 seconds.
		assertTrue(reported.await(2, TimeUnit.SECONDS));
		BusProvider.get().unregister(watcher, ConnectionStatusEvent.TYPE);
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Reads byte by byte up to the carriage return, which is left out of the result; -1 before
		// it means the stream ended and fails the assertion.
		while ((b = in.read()) != '\r') {
			assertTrue("line not ended by a carriage return: " + line, b >= 0);
			line.write(b);
		}
		return line.toString("UTF-8");
	}

	private void awaitStatus(ConnectionStatus status) throws InterruptedException {
		// Checks every 20 ms for up to 100 rounds, about 2 seconds, then asserts whatever status
		// is current.
		for (int i = 0; i < 100 && gateway.getConnectionStatus() != status; i++) {
			Thread.sleep(20);
		}
		assertEquals(status, gateway.getConnectionStatus());
	}

	/** The answer is read on the listener thread, which posts to the main looper. */
	private static void awaitPendingMainLooperMessage() throws InterruptedException {
		// Loops while the main looper is idle, up to about 2 seconds, and returns as soon as a
		// message is queued.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
	}
}
