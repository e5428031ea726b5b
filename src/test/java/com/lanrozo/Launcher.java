package com.lanrozo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.CustomSeekBar;
import com.lanrozo.view.elements.CustomVerticalSeekBar;

/**
 * Starts the app as Android does, in Robolectric (its host): the manifest's MAIN/LAUNCHER activity
 * inside com.lanrozo.GlobalApplication. Prints each screen (view class, id name, text) and writes a
 * PNG of it. Not a test (no *Test name): run it with
 * <pre>mvn -B -q test -Dtest=Launcher [-Dfiles=DIR] [-Duri=URI] [-Dsteps="a;b;..."] [-Dpng=DIR]</pre>
 * files: a folder of app files (settings.xml, gateways.xml, panels...) laid into the app's storage
 * before the start; log=true: the app's log; uri: a launch URI in the scheme of the manifest's
 * VIEW filter (?panelName=&pageName=&sourceApp=); steps, each followed by the new screen, its
 * dialog and a new toast: click:ID_OR_TEXT, menu:ITEM_ID, type:ID_OR_TEXT=TEXT, back, wait:MS,
 * drag:ID_OR_TEXT=STEP, swipe:left|right, uri:URI (the running app is handed a launch URI).
 * ID_OR_TEXT is an id name, a text, a hint or a panel element's name, or the label beside an edit
 * box or a switch in its row; click and type act in the showing dialog, back closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private int shot;
	private Toast toast;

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
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		ResolveInfo info = component != null ? null : app.getPackageManager().resolveActivity(intent, 0);
		if (component == null ? info == null : !component.getPackageName().equals(app.getPackageName())) {
			// Intent.toString hides most of the data (mailto:xxx@xxxx): the whole of it.
			System.out.println("=== opens outside the app: " + intent.getAction() + " " + intent.getData()
					+ (component != null ? " " + component.flattenToShortString() : ""));
			return;
		}
		Class<? extends Activity> cls = Class.forName(component != null
				? component.getClassName() : info.activityInfo.name).asSubclass(Activity.class);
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
		// The app ends when its last screen has finished.
		if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) {
				screens.peek().restart().resume();
				settle();
			}
		}
	}

	private void run(String step) throws Exception {
		Activity activity = screens.peek().get();
		Dialog dialog = dialog();
		// A showing dialog takes the touches and keys, as it lies over the screen.
		Window.Callback window = dialog != null ? dialog : activity;
		View root = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("click:")) {
			View view = named(root, arg);
			View row = view;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
				row = (View) row.getParent();
			if (view.hasOnClickListeners() || view instanceof CompoundButton)
				view.performClick();
			else if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else {
				// Panel elements start their commands from touches: a finger down and up on the middle.
				int[] at = new int[2];
				view.getLocationOnScreen(at);
				float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
				touch(window, x, y, x, y);
			}
		} else if (step.startsWith("menu:")) {
			shadowOf(activity).clickMenuItem(id(activity, arg));
		} else if (step.startsWith("type:")) {
			((EditText) named(root, arg.substring(0, arg.indexOf('='))))
					.setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.equals("back")) {
			if (dialog != null)
				dialog.onBackPressed();
			else
				activity.onBackPressed();
		} else if (step.startsWith("wait:")) {
			// The app's clock moves on too, so what it has posted for later runs in order.
			Thread.sleep(Long.parseLong(arg));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
		} else if (step.startsWith("drag:")) {
			CustomSeekBar bar = (CustomSeekBar) named(root, arg.substring(0, arg.lastIndexOf('=')));
			float to = Integer.parseInt(arg.substring(arg.lastIndexOf('=') + 1)), max = bar.getMax();
			Rect knob = bar.getThumb().getBounds();
			int[] at = new int[2];
			bar.getLocationOnScreen(at);
			if (bar instanceof CustomVerticalSeekBar) {
				// It finds its knob by the bounds turned a quarter (x across, its height less y
				// along) and the step by y, the top being the last; a tenth of a pixel keeps y off
				// a step's edge.
				float x = at[0] + knob.exactCenterY(), h = bar.getHeight(), y = h * (max - to) / max;
				y += y < h / 2 ? 0.1f : y > h / 2 ? -0.1f : 0;
				touch(window, x, at[1] + h - knob.exactCenterX(), x, at[1] + y, x, at[1] + y);
			} else {
				// A seek bar draws its knob from its left padding less the thumb offset; the step
				// is the share of the width between the paddings.
				float left = at[0] + bar.getPaddingLeft(), y = at[1] + bar.getPaddingTop() + knob.exactCenterY();
				float x = left + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * to / max;
				touch(window, left - bar.getThumbOffset() + knob.exactCenterX(), y, x, y, x, y);
			}
		} else if (step.startsWith("swipe:")) {
			// A fling across half the screen's width along its middle.
			float w = root.getWidth(), d = arg.equals("left") ? -w / 2 : w / 2, x = w / 2 - d / 2, y = root.getHeight() / 2f;
			touch(window, x, y, x + d / 3, y, x + d * 2 / 3, y, x + d, y, x + d, y);
		} else if (step.startsWith("uri:")) {
			// Another app hands the running app a launch URI, as -Duri builds it.
			open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(activity.getPackageName()));
		} else
			throw new IllegalArgumentException("Unknown step " + step);
		settle();
	}

	/**
	 * A finger down at the first point, moved through the next and lifted at the last (screen
	 * coordinates), through the window's dispatchTouchEvent; the looper runs 20 ms between them.
	 */
	private static void touch(Window.Callback window, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The top dialog showing over the screen (of its own or of no screen), or null. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity))
				owner = ((ContextWrapper) owner).getBaseContext();
			if (shown.get(i).isShowing() && (owner == screens.peek().get() || !(owner instanceof Activity)))
				return shown.get(i);
		}
		return null;
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * The view the key names; a label beside an edit box or a switch in its row (AdapterHelper's
	 * combined rows) names that. An empty key names none.
	 */
	private static View named(View root, String key) {
		View view = key.isEmpty() ? null : find(root, key);
		if (view == null)
			throw new IllegalArgumentException("No view named \"" + key + "\"");
		ViewGroup row = view.getClass() == TextView.class && view.getParent() instanceof ViewGroup
				? (ViewGroup) view.getParent() : null;
		View control = row == null ? null : row.getChildAt(row.indexOfChild(view) + 1);
		return control instanceof EditText || control instanceof CompoundButton ? control : view;
	}

	private static View find(View view, String key) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() > 0 && key.equals(name(view)) || key.equals(element(view))
				|| view instanceof TextView && (key.contentEquals(((TextView) view).getText())
						|| key.equals(String.valueOf(((TextView) view).getHint()))))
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

	/** The name of the panel element the view shows, or "". */
	private static String element(View view) {
		if (StartApplicationLaunch.panelElementViewContainer != null)
			for (PageElementViewContainer container : StartApplicationLaunch.panelElementViewContainer)
				if (container.getView() == view && container.getElement() instanceof BaseElement)
					return ((BaseElement) container.getElement()).getName();
		return "";
	}

	private void show(String step) throws Exception {
		if (screens.isEmpty()) {
			System.out.println("=== " + step + ": the app has ended");
			return;
		}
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
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("--- dialog \"" + ((ShadowDialog) Shadow.extract(dialog)).getTitle() + "\"");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast)
			System.out.println("--- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		toast = ShadowToast.getLatestToast();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 ? name(view) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
		String element = element(view);
		// Robolectric's web view loads nothing and its video view draws nothing: what they were given.
		String shows = view instanceof WebView ? " url " + shadowOf((WebView) view).getLastLoadedUrl()
				: view instanceof VideoView ? " video " + shadowOf((VideoView) view).getVideoURIString()
						+ (((VideoView) view).isPlaying() ? " playing" : " not playing") : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
				+ (text.isEmpty() ? hint == null ? "" : " (" + hint + ")" : " \"" + text + "\"")
				+ (element.isEmpty() ? "" : " [" + element + "]") + shows);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
