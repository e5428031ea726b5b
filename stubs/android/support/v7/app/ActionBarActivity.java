/*
 * Stand-in for the support library's android.support.v7.app.ActionBarActivity (appcompat-v7, served
 * only as an AAR). The screens' base activity: it hands on to the platform Activity and its
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	private ActionBar supportActionBar;

	/**
	 * The action bar of this activity's window, or null when the window has none (a theme without
	 * an action bar).
	 */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar platformBar = getActionBar();
		if (platformBar == null) {
			return null;
		}
		if (supportActionBar == null || supportActionBar.platformBar != platformBar) {
			supportActionBar = new ActionBar(platformBar);
		}
		return supportActionBar;
	}

	public boolean supportRequestWindowFeature(int featureId) {
		return requestWindowFeature(featureId);
	}

	public void setSupportProgressBarIndeterminate(boolean indeterminate) {
		setProgressBarIndeterminate(indeterminate);
	}
}
