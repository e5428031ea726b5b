package com.lanrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.StartApplicationLaunch;

/**
 * The start as Android runs it: the launcher activity, with panels stored by an earlier sync, opens
 * the home panel and shows its first page with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheHomePanelFromStoredFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache");
		cache.mkdirs();
		for (String name : new String[] {"panels.xml", "panel7.xml", "devices.xml", "device5.xml", "device6.xml", "feedbacks.xml"})
			try (InputStream in = getClass().getResourceAsStream("/com/lanrozo/activity/" + name)) {
				Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<InitApplication> splash = Robolectric.buildActivity(InitApplication.class, launch).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(25);
		}
		assertEquals(StartApplicationLaunch.class.getName(), next.getComponent().getClassName());
		// The splash screen finished itself: Android pauses and ends it as the panel screen opens.
		splash.pause().stop().destroy();

		StartApplicationLaunch panel = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup().get();
		for (int i = 0; i < 200 && panel.flipper.getChildCount() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View page = panel.flipper.getCurrentView();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(shows(page, "Off"));
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
