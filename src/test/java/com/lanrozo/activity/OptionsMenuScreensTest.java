package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrozo.connection.SendStatus;
import com.lanrozo.event.SendStatusEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;

/**
 * The app starts from its launcher on the sample account data, opens the home panel, and each
 * screen of the panel screen's options menu opens with its list filled from that data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OptionsMenuScreensTest {

	private static final String[] SAMPLES = { "panels.xml", "panel7.xml", "handsets.xml", "devices.xml",
			"device5.xml", "device6.xml", "images.xml", "feedbacks.xml" };

	private StartApplicationLaunch panelScreen;
	/** The options menu the window built for the panel screen. */
	private Menu menu;

	@Before
	public void openHomePanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cache = appCache();
		for (String name : SAMPLES) {
			try (InputStream in = getClass().getResourceAsStream(name)) {
				Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// A fresh process: the first start loads the cached panels.
		InitApplication.appRunStatus = false;

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<InitApplication> splash = Robolectric.buildActivity(InitApplication.class, launch).setup();
		Intent next = awaitStartedActivity(splash.get());
		assertEquals(StartApplicationLaunch.class.getName(), next.getComponent().getClassName());
		// The splash screen finished itself: it pauses before the panel screen is created.
		splash.pause().stop().destroy();
		panelScreen = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		menu = StartApplicationLaunch.updateStatusHandler.menu;
		assertNotNull(menu);
		assertEquals("7", StartApplicationLaunch.panelId);
	}

	@Test
	public void panelsScreenListsTheVisiblePanels() throws Exception {
		PanelListView panels = (PanelListView) openFromMenu(R.id.action_panels, PanelListView.class);
		ListAdapter adapter = panels.listView.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Living Room", adapter.getItem(0));
		assertEquals("Kitchen", adapter.getItem(1));
	}

	@Test
	public void settingsScreenShowsTheSavedSettings() throws Exception {
		SettingsPage.USERNAME = "demo.user@vendor.example";
		SettingsPage.saveSettings();
		SettingsPage.USERNAME = null;

		SettingsPage settings = (SettingsPage) openFromMenu(R.id.action_settings, SettingsPage.class);
		assertEquals("Settings", settings.mAdapter.getGroup(1));
		TextView user = (TextView) settings.mAdapter.getGroupView(0, false, null, settings.listView)
				.findViewById(R.id.usernameTextView);
		assertEquals("Signed In As: demo.user@vendor.example", user.getText().toString());
	}

	@Test
	public void syncScreenListsTheHandsetsThatFitThisScreen() throws Exception {
		// As after a successful sign-in: the handsets of handsets.xml that fit this screen.
		Synchronize.matchingHandsets = new LinkedHashMap<Long, String>();
		AuthenticationAsynchTask.callingActivity = panelScreen;
		AuthenticationAsynchTask.getMatchingHandsets();
		Synchronize.authenticationAttempted = true;

		Synchronize sync = (Synchronize) openFromMenu(R.id.action_sync, Synchronize.class);
		assertEquals("Tablet", sync.mAdapter.getChild(0, 0));
		assertEquals(2, sync.mAdapter.getChildrenCount(1));
	}

	@Test
	public void gatewayResetReconnectsAndStopsTheSpinner() throws Exception {
		MenuItem status = menu.findItem(R.id.action_gateway_status);
		NotificationHandler handler = StartApplicationLaunch.updateStatusHandler;
		handler.dispatchMessage(handler.obtainMessage(NotificationHandler.GATEWAY,
				NotificationHandler.GatewayNotification.RESET, 0));
		assertNotNull(status.getActionView());

		// The reconnect runs on the executor and its GATEWAY message replaces the spinner.
		for (int i = 0; i < 100 && status.getActionView() != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(status.getActionView());
		assertNotNull(status.getIcon());
	}

	@Test
	public void sentCommandFlashesTheSendStatusInTheActionBar() throws Exception {
		NotificationHandler handler = StartApplicationLaunch.updateStatusHandler;
		handler.onSendStatus(new SendStatusEvent(null, null, SendStatus.FAILURE));
		shadowOf(Looper.getMainLooper()).idle();

		MenuItem sendStatus = menu.findItem(R.id.action_ir_status);
		assertTrue(sendStatus.isVisible());
		assertTrue(handler.commandStatusImage.getDrawable() instanceof AnimationDrawable);
		assertEquals(handler.commandStatusImage, sendStatus.getActionView());
	}

	private Activity openFromMenu(int itemId, Class<? extends Activity> screen) throws Exception {
		MenuItem item = menu.findItem(itemId);
		assertTrue(item.isVisible());
		panelScreen.onOptionsItemSelected(item);
		Intent intent = awaitStartedActivity(panelScreen);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Grants the storage permission and mounts external storage, as a device does (the app keeps
	 * its files there when it is mounted), and gives the folder the app reads its files from.
	 */
	public static File appCache() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache");
		cache.mkdirs();
		return cache;
	}

	/** Lets the app's worker threads and main looper run until the activity starts another. */
	public static Intent awaitStartedActivity(Activity from) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
	}
}
