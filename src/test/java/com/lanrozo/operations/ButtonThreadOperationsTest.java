package com.lanrozo.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.OptionsMenuScreensTest;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Label;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A tap on a panel button, through the panel screen's touch engine, runs the button's commands in
 * order: its command reaches the device's HTTP gateway, after its delay a SetVariable changes the
 * text of a label bound to the variable, and after the next delay the global macro sends its own
 * command through the same gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonThreadOperationsTest {
	/** POWER ON of device5.xml as the HTTP gateway requests it. */
	private static final String POWER_ON = "/0000%20006D%200000";

	@Test
	public void tappedButtonRunsCommandSetVariableAndMacroInOrder() throws Exception {
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		HttpServer device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		device.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getRawPath());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		device.start();
		try {
			StartApplicationLaunch panel = openHomePanel(device.getAddress().getPort());
			TextView label = (TextView) viewOf(Label.class);
			assertEquals("Idle", label.getText().toString());
			tap(panel, viewOf(Button.class));
			assertEquals(POWER_ON, requests.poll(5, TimeUnit.SECONDS));
			assertEquals("Idle", label.getText().toString());
			// the SetVariable waits for its delay, and the macro for the next one
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("Cinema", label.getText().toString());
			assertNull("macro ran before its delay", requests.poll(300, TimeUnit.MILLISECONDS));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(POWER_ON, requests.poll(5, TimeUnit.SECONDS));
		} finally {
			device.stop(0);
		}
	}

	/** Starts the app from its launcher with the stored files, the receiver on the given port. */
	private StartApplicationLaunch openHomePanel(int port) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cache = OptionsMenuScreensTest.appCache();
		for (String path : new String[] {"operations/panel7.xml", "activity/panels.xml", "activity/feedbacks.xml", "data/devices.xml",
				"data/device5.xml", "activity/device6.xml", "data/globalmacros.xml", "data/gateways.xml"})
			try (InputStream in = getClass().getResourceAsStream("/com/lanrozo/" + path)) {
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("ipPort=\"8080\"", "ipPort=\"" + port + "\"");
				Files.write(new File(cache, path.substring(path.indexOf('/') + 1)).toPath(), text.getBytes(StandardCharsets.UTF_8));
			}
		ActivityController<InitApplication> splash = Robolectric.buildActivity(InitApplication.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++, Thread.sleep(25)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		splash.pause().stop().destroy();
		StartApplicationLaunch panel = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup().visible().get();
		// The panel screen lays out its page and connects the device's gateway.
		Gateway receiver = GlobalApplication.gatewayManager.getGateway(Gateways.HTTP, "Receiver");
		for (int i = 0; i < 200 && (panel.flipper.getChildCount() == 0 || receiver.getConnectionStatus() != ConnectionStatus.CONNECTED); i++, Thread.sleep(25))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConnectionStatus.CONNECTED, receiver.getConnectionStatus());
		return panel;
	}

	private static View viewOf(Class<?> elementType) {
		for (PageElementViewContainer container : StartApplicationLaunch.panelElementViewContainer)
			if (elementType.isInstance(container.getElement()))
				return container.getView();
		throw new AssertionError("no " + elementType.getSimpleName() + " on the page");
	}

	/** A finger down and up on the middle of the view, as Android hands it to the panel screen. */
	private static void tap(StartApplicationLaunch panel, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
			panel.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
