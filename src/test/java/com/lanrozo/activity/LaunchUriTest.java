package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrozo.utils.ResourceStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * While the app shows its home panel, another app opens a link in the app's scheme naming a panel,
 * a page and itself: the launcher activity hands it to the panel list, which opens that panel at
 * that page; Back at the panel's root returns to the calling app.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUriTest {

	@Test
	public void linkOpensThePanelAtItsPageAndBackReturnsToTheCaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cache = OptionsMenuScreensTest.appCache();
		for (String name : new String[] {"panels.xml", "panel7.xml", "panel8.xml", "devices.xml", "device5.xml", "device6.xml", "feedbacks.xml"})
			try (InputStream in = getClass().getResourceAsStream(name)) {
				Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

		// The app runs on its home panel.
		ActivityController<InitApplication> splash = Robolectric.buildActivity(InitApplication.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Intent next = OptionsMenuScreensTest.awaitStartedActivity(splash.get());
		splash.pause().stop().destroy();
		ActivityController<StartApplicationLaunch> home = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup();
		awaitPages(home.get());
		assertEquals("7", StartApplicationLaunch.panelId);

		// Another app opens a link in the app's scheme; Android resolves it to the launcher activity.
		String scheme = Uri.parse(ResourceStrings.URL_SCHEME_APP_PATH).getScheme();
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse(scheme + "://open?panelName=kitchen&pageName=Oven&sourceApp=caller"));
		assertEquals(InitApplication.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		home.pause().stop();
		ActivityController<InitApplication> opened = Robolectric.buildActivity(InitApplication.class, link).setup();
		Intent list = OptionsMenuScreensTest.awaitStartedActivity(opened.get());
		assertEquals(PanelListView.class.getName(), list.getComponent().getClassName());
		opened.pause().stop().destroy();

		// The panel list opens the named panel in a new panel screen and ends the old one.
		ActivityController<PanelListView> panels = Robolectric.buildActivity(PanelListView.class, list).setup();
		Intent panel = OptionsMenuScreensTest.awaitStartedActivity(panels.get());
		assertEquals(StartApplicationLaunch.class.getName(), panel.getComponent().getClassName());
		assertTrue(home.get().isFinishing());
		home.destroy();
		panels.pause();
		StartApplicationLaunch kitchen = Robolectric.buildActivity(StartApplicationLaunch.class, panel).setup().get();
		panels.stop().destroy();
		awaitPages(kitchen);
		assertEquals("8", StartApplicationLaunch.panelId);
		assertEquals(1, StartApplicationLaunch.pageNumber);
		assertTrue(shows(kitchen.flipper.getCurrentView(), "Timer"));

		// Back at the panel's root returns to the calling app.
		kitchen.onBackPressed();
		Intent back = shadowOf(kitchen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, back.getAction());
		assertEquals("caller", back.getData().getScheme());
		assertEquals(scheme, Uri.parse(back.getData().getQueryParameter("sourceApp")).getScheme());
	}

	private static void awaitPages(StartApplicationLaunch panel) throws InterruptedException {
		for (int i = 0; i < 200 && panel.flipper.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
