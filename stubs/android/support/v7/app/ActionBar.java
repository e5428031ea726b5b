/*
 * Stand-in for the support library's android.support.v7.app.ActionBar (appcompat-v7, served only
 * as an AAR): a wrapper that hands each call on to the platform android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {

	final android.app.ActionBar platformBar;

	ActionBar(android.app.ActionBar platformBar) {
		this.platformBar = platformBar;
	}

	public void show() {
		platformBar.show();
	}

	public void hide() {
		platformBar.hide();
	}

	public boolean isShowing() {
		return platformBar.isShowing();
	}

	public void setTitle(CharSequence title) {
		platformBar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		platformBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		platformBar.setHomeButtonEnabled(enabled);
	}
}
