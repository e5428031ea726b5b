/*
 * A JDK HttpServer on a fixed local port plays the cloud: a token request gets a bearer token only
 * when its body holds the code C0DE and a 400 invalid_grant error otherwise, while every other
 * request gets "{}" and is recorded with its method, URI, Authorization header and body. The test
 * builds the activity, has the gateway create its OAuth client, runs the explicit sign-in on a
 * separate thread and completes it by feeding the redirect URL with the code to the dialog's web
 * view client. Once the client holds a token, a command with one value is sent and the recorded
 * request compared.
 */
package com.lanrozo.gateways.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrozo.activity.IruleActivity;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.oauth.OAuthClient;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A command to a thermostat-cloud gateway, once its user has signed in, reaches the cloud's API as
 * a PUT of the command's values under the API base, with the token from the sign-in as bearer.
 * The test's peer plays the cloud at the address of the thermostat_cloud_url resource (port 8180).
 */
@RunWith(RobolectricTestRunner.class)
public class HoneywellGatewayTest {
	/**
	 * Fixed rather than 0 because the gateway reaches the cloud at a fixed address.
	 */
	private static final int CLOUD_PORT = 8180;
	private HttpServer cloud;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@Before
	public void startCloud() throws Exception {
		try {
			cloud = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), CLOUD_PORT), 0);
		} catch (BindException e) {
			// fail throws, so the setup below never runs with a null server.
			fail("port " + CLOUD_PORT + " (thermostat_cloud_url) is taken by another program: " + e);
		}
		cloud.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Token requests are told apart by path and never recorded, so the queue holds only
			// commands.
			boolean tokenRequest = exchange.getRequestURI().getPath().equals("/Auth/OAuth/Token");
			String answer = !tokenRequest ? "{}" : body.contains("code=C0DE")
					? "{\"access_token\":\"T0KEN\",\"token_type\":\"Bearer\",\"expires_in\":3600}" : null;
			byte[] bytes = (answer == null ? "{\"error\":\"invalid_grant\"}" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			// Recorded after the answer is sent; the test's poll waits up to 10 seconds for it.
			if (!tokenRequest) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
			}
		});
		cloud.start();
	}

	@After
	public void stopCloud() {
		// Null when startCloud could not bind, so there is nothing to stop.
		if (cloud != null) {
			cloud.stop(0);
		}
	}

	@Test
	public void commandReachesTheCloudWithTheBearerToken() throws Exception {
		IruleActivity activity = Robolectric.buildActivity(IruleActivity.class).setup().get();
		HoneywellGateway gateway = (HoneywellGateway) Gateways.createGateway(Gateways.HONEYWELL, "Home", "", 0, 0, null);
		// Kept so the test can read the client's redirect URL and later check that it holds a
		// token.
		final OAuthClient client = gateway.initialize(activity);

		// sign-in: the cloud's page leads the dialog's web view to the redirect URL with a code
		Thread signIn = new Thread(() -> {
			try {
				// Runs off the test thread, which meanwhile idles the main looper until the dialog
				// shows and then completes the sign-in; the thread is joined afterwards.
				client.authorizeExplicitly();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		signIn.start();
		Dialog dialog = null;
		// Idles the main looper every 10 ms for up to 500 rounds, about 5 seconds, until a dialog
		// has been shown.
		for (int i = 0; i < 500 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no sign-in page was shown", dialog);
		// The web view is taken as the first child of the dialog's content view.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Calling the web view client with the redirect URL plus "?code=C0DE" stands in for the
		// page's redirect; true means the client took over that URL.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, client.getRedirectUrl() + "?code=C0DE"));
		// Waits at most 10 seconds for the sign-in thread, which by then should have exchanged the
		// code for T0KEN.
		signIn.join(10000);
		assertTrue("the sign-in kept no token", client.isAuthorized());

		Map<String, Object> command = new HashMap<String, Object>();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("heatSetpoint", 21);
		command.put(HoneywellGateway.EXTRA_PARAMS, values);
		// The values map under EXTRA_PARAMS is expected as the JSON body, e.g.
		// {"heatSetpoint":21}, with the command string appended to the API base.
		assertTrue(gateway.sendData("devices/thermostats/2101", new Path(Gateways.HONEYWELL, "Home", Gateways.HONEYWELL), command));

		String request = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull("no command reached the cloud", request);
		assertEquals("PUT /WebAPI/api/devices/thermostats/2101 Bearer T0KEN {\"heatSetpoint\":21}", request);
	}
}
