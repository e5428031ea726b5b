/*
 * Stand-in for the support library's android.support.v4.app.NavUtils (support-v4, served only as
 * an AAR): up navigation through the platform Activity.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class NavUtils {

	private NavUtils() {
	}

	/**
	 * Goes up to the parent activity named in the manifest (android:parentActivityName). Throws
	 * IllegalArgumentException when the activity names no parent.
	 */
	public static void navigateUpFromSameTask(Activity sourceActivity) {
		Intent upIntent = sourceActivity.getParentActivityIntent();
		if (upIntent == null) {
			throw new IllegalArgumentException("Activity " + sourceActivity.getClass().getSimpleName()
					+ " does not have a parent activity name specified.");
		}
		sourceActivity.navigateUpTo(upIntent);
	}
}
