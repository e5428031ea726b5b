/*
 * Starts the app the way a launcher would. Sample data files and a settings.xml with the parental
 * lock on and a PIN are put in the app cache, the splash activity runs, and the intent it starts
 * builds the panel screen. The devices menu item is then clicked twice, and each time enterPin
 * fills and confirms the PIN dialog: first with a wrong PIN, then with the right one.
 */
package com.lanrozo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanrozo.activity.DevicesPage;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.OptionsMenuScreensTest;
import com.lanrozo.activity.R;
import com.lanrozo.activity.StartApplicationLaunch;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * With the parental lock on, the panel screen's options menu asks for the PIN of settings.xml
 * before it runs the chosen item: a wrong PIN opens nothing, the right one opens the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PinDialogTest {

	/**
	 * Data files copied from the test resources into the app cache before start-up; settings.xml
	 * is not among them and is written from SETTINGS.
	 */
	private static final String[] SAMPLES = { "panels.xml", "panel7.xml", "handsets.xml", "devices.xml",
			"device5.xml", "device6.xml", "images.xml", "feedbacks.xml" };
	private static final String SETTINGS = "<Settings parentalLock=\"true\" pin=\"4711\"/>";

	@Test
	public void menuItemRunsOnlyAfterTheRightPin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cache = OptionsMenuScreensTest.appCache();
		for (String name : SAMPLES) {
			try (InputStream in = getClass().getResourceAsStream("/com/lanrozo/activity/" + name)) {
				Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The PIN that the dialog checks entered text against comes from this file.
		Files.write(new File(cache, "settings.xml").toPath(), SETTINGS.getBytes(StandardCharsets.UTF_8));
		InitApplication.appRunStatus = false;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<InitApplication> splash = Robolectric.buildActivity(InitApplication.class, launch).setup();
		// Waits for the intent that the splash screen starts; that intent then builds the panel
		// screen.
		Intent next = OptionsMenuScreensTest.awaitStartedActivity(splash.get());
		// The splash is taken through pause, stop and destroy before the panel screen is set up.
		splash.pause().stop().destroy();
		StartApplicationLaunch panelScreen = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup()
				.visible().get();
		// Lets queued main-looper work run for 100 ms so the panel screen settles before the menu
		// clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		shadowOf(panelScreen).clickMenuItem(R.id.action_devices);
		enterPin("1234");
		assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any delayed start a chance to appear before the check that
		// nothing was started.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("opened without the PIN", shadowOf(panelScreen).getNextStartedActivity());

		shadowOf(panelScreen).clickMenuItem(R.id.action_devices);
		enterPin("4711");
		// After the right PIN, the started intent must name DevicesPage.
		Intent opened = OptionsMenuScreensTest.awaitStartedActivity(panelScreen);
		assertEquals(DevicesPage.class.getName(), opened.getComponent().getClassName());
	}

	/**
	 * Takes the latest alert dialog as the PIN prompt, types into its EditText and presses the
	 * positive button; idling the main looper then runs whatever that click queued.
	 */
	private static void enterPin(String pin) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no PIN asked", dialog);
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
