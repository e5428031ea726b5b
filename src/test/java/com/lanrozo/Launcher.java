package com.lanrozo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Starts the app as Android does, in Robolectric (its host): the manifest's MAIN/LAUNCHER activity
 * inside com.lanrozo.GlobalApplication. Prints each screen (view class, id name, text) and writes a
 * PNG of it. Not a test (no *Test name): run it with
 * <pre>mvn -B -q test -Dtest=Launcher [-Dfiles=DIR] [-Duri=URI] [-Dsteps="a;b;..."] [-Dpng=DIR]</pre>
 * files: a folder of app files (settings.xml, gateways.xml, panels...) laid into the app's storage
 * before the start; log=true: the app's log; uri: a launch URI in the scheme of the manifest's
 * VIEW filter (?panelName=&pageName=&sourceApp=); steps, each followed by the new screen:
 * click:ID_OR_TEXT, menu:ITEM_ID, type:ID=TEXT, back, wait:MS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private int shot;

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log"))
			ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// A device with its shared storage mounted, as the app's files live there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		layFiles(app, System.getProperty("files", ""));
		// The user grants what the app asks for at its first start.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String uri = System.getProperty("uri", "");
		if (!uri.isEmpty())
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
		open(intent);
		show("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			run(step);
			show(step);
		}
	}

	private void layFiles(Application app, String dir) throws Exception {
		File[] files = dir.isEmpty() ? null : new File(dir).listFiles();
		if (files == null)
			return;
		File external = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + app.getPackageName() + "/cache");
		for (File target : new File[] {external, app.getFilesDir()}) {
			target.mkdirs();
			for (File f : files)
				if (f.isFile())
					Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private void open(Intent intent) throws Exception {
		ResolveInfo info = intent.getComponent() != null ? null
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (intent.getComponent() == null && info == null) {
			System.out.println("=== opens outside the app: " + intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent() != null
				? intent.getComponent().getClassName() : info.activityInfo.name).asSubclass(Activity.class);
		// Android pauses the screen that starts another, and ends it when it has finished itself.
		ActivityController<? extends Activity> current = screens.peek();
		if (current != null) {
			current.pause().stop();
			if (current.get().isFinishing())
				screens.pop().destroy();
		}
		screens.push(Robolectric.buildActivity(cls, intent).setup());
		settle();
	}

	/** Lets the main looper and the app's background work run, following each screen it opens. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + Long.getLong("settle", 3000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				open(next);
				return;
			}
			Thread.sleep(50);
		}
		if (screens.size() > 1 && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			screens.peek().restart().resume();
			settle();
		}
	}

	private void run(String step) throws Exception {
		Activity activity = screens.peek().get();
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("click:")) {
			View view = find(activity.getWindow().getDecorView(), arg);
			if (view == null)
				throw new IllegalArgumentException("No view " + arg);
			View row = view;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
				row = (View) row.getParent();
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else
				view.performClick();
		} else if (step.startsWith("menu:")) {
			shadowOf(activity).clickMenuItem(id(activity, arg));
		} else if (step.startsWith("type:")) {
			((EditText) find(activity.getWindow().getDecorView(), arg.substring(0, arg.indexOf('='))))
					.setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.equals("back")) {
			activity.onBackPressed();
		} else if (step.startsWith("wait:")) {
			Thread.sleep(Long.parseLong(arg));
		} else
			throw new IllegalArgumentException("Unknown step " + step);
		settle();
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static View find(View view, String key) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() > 0 && key.equals(name(view))
				|| view instanceof TextView && key.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), key);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private void show(String step) throws Exception {
		Activity activity = screens.peek().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + step + ": " + activity.getClass().getSimpleName()
				+ (activity.getActionBar() != null && activity.getActionBar().isShowing()
						? " [" + activity.getActionBar().getTitle() + "]" : activity.getTitle() != null ? " (" + activity.getTitle() + ")" : ""));
		print(root, "");
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screens"), String.format("%02d.png", shot++));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    -> " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? name(view) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
				+ (text.isEmpty() ? "" : " \"" + text + "\""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
