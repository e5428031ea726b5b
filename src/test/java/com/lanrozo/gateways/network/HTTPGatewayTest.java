/*
 * A JDK HttpServer on a loopback port plays the device, recording each request as one line of
 * method, URI, Content-Type header and body and answering 200 "OK". The gateway is created with a
 * URL carrying the /api directory and the server's port, connected before each test and
 * disconnected after it. The test sends one plain and one POST command and compares the recorded
 * lines in order.
 */
package com.lanrozo.gateways.network;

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
 * An HTTP gateway whose address carries a directory sends a command as GET <dir>/<command>, and
 * with method POST as a form body made of the text after the '?'.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPGatewayTest {
	private HttpServer peer;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	private Gateway gateway;

	@Before
	public void start() throws Exception {
		peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The context "/" catches every path, so any URI the gateway builds is recorded.
		peer.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A missing header prints as "null" and an empty body leaves a trailing space, as the
			// expected GET line shows.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		peer.start();
		// The address string carries scheme and directory; the port comes from the server bound to
		// port 0.
		gateway = Gateways.createGateway(Gateways.HTTP, "Receiver", "http://127.0.0.1/api", peer.getAddress().getPort(), 0, null);
		assertEquals(ConnectionStatus.CONNECTED, gateway.connect());
	}

	@After
	public void stop() {
		gateway.disconnect();
		peer.stop(0);
	}

	@Test
	public void getAndPostReachTheDevice() throws Exception {
		Path path = new Path(Gateways.HTTP, "Receiver", Gateways.HTTP);

		gateway.sendData("volume?level=5", path, null);
		// Without options the whole command, query included, goes into the URI and no body or
		// Content-Type is sent.
		assertEquals("GET /api/volume?level=5 null ", next());

		Map<String, Object> options = new HashMap<String, Object>();
		options.put("method", "POST");
		gateway.sendData("volume?level=6", path, options);
		// With method POST the part after '?' leaves the URI and becomes the form body "level=6".
		assertEquals("POST /api/volume application/x-www-form-urlencoded level=6", next());
	}

	private String next() throws InterruptedException {
		// Null after 5 seconds means no request arrived, and the assertion then fails.
		String request = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no request reached the device", request);
		return request;
	}
}
