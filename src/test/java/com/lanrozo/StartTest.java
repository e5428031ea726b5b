/*
 * Drives a cold start through Robolectric. launch() writes the sample XML files into the app's
 * cache folder, optionally replacing panel7.xml or feedbacks.xml, and builds the launcher activity
 * from the package's launch intent. next() waits for the screen that activity starts and ends the
 * splash activity. openPanel() builds that panel screen and waits until its flipper holds pages.
 * newProcess() resets the static start state first, because static fields otherwise carry over
 * from one test to the next.
 */
package com.lanrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.OptionsMenuScreensTest;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.view.elements.CustomSeekBar;

/**
 * The start as Android runs it: the launcher activity, with panels stored by an earlier sync, opens
 * the home panel and shows its first page with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The files launch() writes on every run; only panel7.xml and feedbacks.xml can be swapped for
	 * test text.
	 */
	private static final String[] FILES = {"panels.xml", "panel7.xml", "panel8.xml", "devices.xml", "device5.xml", "device6.xml", "feedbacks.xml"};

	/** Each test starts the app anew, as a new process does. */
	@Before
	public void newProcess() {
		// Cleared so the next launch takes the first-start path; a true left by an earlier test
		// would otherwise carry over.
		InitApplication.appRunStatus = false;
		// Cleared so no panel chosen in an earlier test leaks in; the timeout test later expects
		// this to be "7" again.
		StartApplicationLaunch.panelId = null;
	}

	@Test
	public void launcherOpensTheHomePanelFromStoredFiles() throws Exception {
		// Both arguments are null, so every file is the stored sample as read from resources.
		StartApplicationLaunch panel = openPanel(launch(null, null));
		View page = panel.flipper.getCurrentView();
		assertEquals(View.VISIBLE, page.getVisibility());
		// contentEquals compares any CharSequence, so a styled text still matches "Off".
		assertNotNull(find(page, v -> v instanceof TextView && "Off".contentEquals(((TextView) v).getText())));
	}

	/** A slider bound to a volume feedback opens with its panel and follows the device's value. */
	@Test
	public void sliderFollowsItsVolumeFeedback() throws Exception {
		// Adds a feedback recipient to panel 7 that binds it to feedback 41's "Level" code for
		// device 5, placed after the existing device recipient.
		String panelXml = read("panel7.xml").replace("</DeviceRecipient>",
				"</DeviceRecipient><FeedbackRecipient id=\"5\" name=\"TV\"><VolumeFeedbackCode id=\"41\" name=\"Level\"/></FeedbackRecipient>");
		// Feedback 41 matches device 5 messages that start with "VOL" and end with a carriage
		// return, and turns the number x into (x-40)*2 percent.
		String feedbacks = "<Feedbacks><DeviceFeedback id=\"41\" name=\"Volume\" startsWith=\"VOL\" endsWith=\"\\r\" length=\"0\""
				+ " tokenized=\"false\" delimiter=\"\" device=\"5\"><DeviceVolumeFeedback name=\"Volume\">"
				+ "<DeviceVolumeFeedbackCode name=\"Level\" prefix=\"\" suffix=\"\" tokenPosition=\"0\" spanLength=\"0\">"
				+ "<DeviceVolumeFeedbackValue formula=\"(x-40)*2\" units=\"percentage\" tokenPosition=\"0\" spanLength=\"0\"/>"
				+ "</DeviceVolumeFeedbackCode></DeviceVolumeFeedback></DeviceFeedback></Feedbacks>";
		StartApplicationLaunch panel = openPanel(launch(panelXml, feedbacks));
		// Takes the first CustomSeekBar found depth-first on the page now shown.
		CustomSeekBar slider = (CustomSeekBar) find(panel.flipper.getCurrentView(), v -> v instanceof CustomSeekBar);
		assertNotNull("the slider's panel did not open", slider);

		// Device 5's path comes from the loaded devices model; the processor gets the raw bytes as
		// if they had arrived on that path.
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		new FeedbackProcessor(new com.lanrozo.data.devices.Path[] {devices.getDevice(5L).getPath()})
				.processFeedback("VOL70\r".getBytes(StandardCharsets.US_ASCII));
		// Runs what the processor posted to the main thread before the slider's progress is read.
		shadowOf(Looper.getMainLooper()).idle();
		// (70 - 40) * 2 = 60 %, step 6 of 0..10
		assertEquals(6, slider.getProgress());
	}

	/** Ten minutes untouched on a panel screen: the app starts again as at first, on the home panel. */
	@Test
	public void inactivityTimeoutReopensTheHomePanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This start opens panel 7, the home panel, which the last assertion expects again after
		// the restart.
		openPanel(launch(null, null));
		// the user has gone on to another panel
		StartApplicationLaunch.panelId = "8";

		// Moves the main looper's clock on by ten minutes, so the delayed inactivity work runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// The intent the app started on timeout; it must target the splash activity, not the panel
		// screen.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(InitApplication.class.getName(), restart.getComponent().getClassName());
		// Running that splash activity again must open the panel screen and set the panel back
		// from "8" to "7".
		Intent next = next(Robolectric.buildActivity(InitApplication.class, restart).setup());
		assertEquals(StartApplicationLaunch.class.getName(), next.getComponent().getClassName());
		assertEquals("7", StartApplicationLaunch.panelId);
	}

	/** Stores the sample files (panel7.xml and feedbacks.xml replaced where given) and starts the launcher activity. */
	private Intent launch(String panelXml, String feedbacksXml) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// appCache() grants the storage permission, mounts external storage and returns the folder
		// the app reads from.
		File cache = OptionsMenuScreensTest.appCache();
		for (String name : FILES) {
			// An override string is used only when it is non-null and the file name matches it;
			// every other file comes from the resources.
			String text = name.equals("panel7.xml") && panelXml != null ? panelXml
					: name.equals("feedbacks.xml") && feedbacksXml != null ? feedbacksXml : read(name);
			// REPLACE_EXISTING overwrites the files an earlier test left in the same folder.
			Files.copy(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new File(cache, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The launch intent the package manager returns, which is the same one a launcher sends.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return next(Robolectric.buildActivity(InitApplication.class, launch).setup());
	}

	/** The screen the splash screen opens; it finished itself, so Android pauses and ends it. */
	private static Intent next(ActivityController<InitApplication> splash) throws Exception {
		// Waits up to about 5 seconds (200 polls of 25 ms) and fails with an AssertionError if no
		// screen starts.
		Intent next = OptionsMenuScreensTest.awaitStartedActivity(splash.get());
		// Ends the splash activity before the next screen is built, in the order Android follows
		// when an activity finishes itself.
		splash.pause().stop().destroy();
		return next;
	}

	private static StartApplicationLaunch openPanel(Intent next) throws Exception {
		assertEquals(StartApplicationLaunch.class.getName(), next.getComponent().getClassName());
		StartApplicationLaunch panel = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup().get();
		// Polls at most 200 times, about 5 seconds, and returns even if the flipper is still
		// empty; the caller's assertions then fail.
		for (int i = 0; i < 200 && panel.flipper.getChildCount() == 0; i++) {
			// Sleeping gives the app's other threads time to work before idle() runs what they
			// posted to the main looper.
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return panel;
	}

	private static String read(String name) throws Exception {
		// Reads from the resource folder of the activity package, which holds the samples the
		// activity tests share.
		try (InputStream in = StartTest.class.getResourceAsStream("/com/lanrozo/activity/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Searches depth-first with the view itself checked before its children, and returns the first
	 * match or null.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}
}
