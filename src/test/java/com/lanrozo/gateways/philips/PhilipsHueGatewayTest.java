/*
 * Runs a JDK HttpServer on a loopback port as the bridge. The server records each request as
 * method, URI and body in a queue and answers every request with the same fixed JSON success
 * array. The gateway is created with port 0, pointed at the server's port before connect, and
 * disconnected before the server stops after each test. The test sends a path-and-body string with
 * a method option and polls the queue for what the bridge received.
 */
package com.lanrozo.gateways.philips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A light command through a light-bridge gateway, sent as the command executor hands a module's
 * command on (the text and a "method" parameter), reaches the bridge as its light-state request:
 * PUT /api/<user>/lights/<id>/state with the JSON body that followed the '?'.
 */
@RunWith(RobolectricTestRunner.class)
public class PhilipsHueGatewayTest {
	private HttpServer bridge;
	/**
	 * The server's handler thread fills this queue and the test thread reads it, hence a blocking
	 * queue that the test can poll with a timeout.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private Gateway gateway;

	@Before
	public void start() throws Exception {
		bridge = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bridge.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "[{\"success\":{\"/lights/3/state/on\":true}}]".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
			// The request is recorded only after the answer is written and the exchange closed.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		});
		bridge.start();
		gateway = Gateways.createGateway(Gateways.PHILIPS_HUE, "Bridge", "127.0.0.1", 0, 0, null);
		// the bridge's port is fixed at 80; the test's bridge listens elsewhere
		gateway.setPort(bridge.getAddress().getPort());
		// The gateway must report CONNECTED straight from connect, since the test sends without
		// waiting.
		assertEquals(ConnectionStatus.CONNECTED, gateway.connect());
	}

	@After
	public void stop() {
		gateway.disconnect();
		bridge.stop(0);
	}

	@Test
	public void lightCommandReachesTheBridgeAsLightStatePut() throws Exception {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("method", "PUT");
		// The text before '?' becomes the request path and the JSON after it the body, and the
		// HTTP method is taken from the options entry under the key method.
		gateway.sendData("api/appuser1/lights/3/state?{\"on\":true,\"bri\":200}",
				new Path(Gateways.PHILIPS_HUE, "Bridge", Gateways.PHILIPS_HUE), options);

		// poll waits up to 5 seconds and returns null if nothing arrived, which the next assertion
		// reports with its message.
		String request = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no request reached the bridge", request);
		assertEquals("PUT /api/appuser1/lights/3/state {\"on\":true,\"bri\":200}", request);
	}
}
