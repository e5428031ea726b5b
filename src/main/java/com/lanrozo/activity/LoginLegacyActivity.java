/*
 * Shows a one-group expandable list where the user types a username and password and presses Sync
 * to start synchronization. onCreate picks a tablet or phone layout by diagonal screen size, loads
 * stored credentials from SettingsPage into the static USERNAME and PASSWORD fields, and installs
 * the adapter. The adapter's text watchers write each keystroke back into those statics. The Sync
 * button validates them, saves them through SettingsPage and starts the Synchronize activity. When
 * the static authenticationFailed flag is true at creation, onCreate first shows errorMessage in
 * an alert.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class LoginLegacyActivity extends IruleActivity {

	private static final String		LOG_TAG				= SettingsPage.class.getSimpleName();

	/**
	 * Read in onCreate. It is cleared only when the user presses OK on the failure alert, so
	 * recreating the activity before then shows the alert again.
	 */
	public static boolean			authenticationFailed= false;
	static String					errorMessage;

	ArrayList<String>				headers;
	ArrayList<ArrayList<String>>	child;
	ExpandableListView				listView;
	ExpandableListAdapter			mAdapter;
	int								width;
	int								height;
	int								labelWidth;
	int								valueWidth;
	static LinearLayout				expandableViewWrapperLayout;
	/**
	 * Working copies of the credentials, shared as statics. They are seeded from SettingsPage in
	 * loadListView, updated by the text watchers, and copied back to SettingsPage only after the
	 * Sync button's checks pass.
	 */
	public static String			USERNAME;
	public static String			PASSWORD;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// If settings are changed by user, reload will occur
		if (super.shouldReloadApp(this)) {
			// Returning here leaves no content view set, because loadListView is never reached.
			return;
		}

		loadListView(false);

		if (authenticationFailed == true) {
			// Clears the same Synchronize flag that the Sync button clears before it starts
			// Synchronize.
			Synchronize.authenticationAttempted = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Authentication Failed");
			builder.setMessage(errorMessage).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							authenticationFailed = false;
						}
					});
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void loadListView(boolean checkIfTablet) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Diagonal in inches is found from the pixel counts divided by the per-axis dpi. For
		// example, 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a diagonal near 5.24, so
		// the phone layout is used.
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		width = dm.widthPixels;
		height = dm.heightPixels;
		// Fixed pixel widths are kept for tablets; the phone branch replaces them with fractions
		// of the screen width.
		labelWidth = 183;
		valueWidth = 366;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Display display = getWindowManager().getDefaultDisplay();
		int ht = display.getHeight();
		int wd = display.getWidth();

		// Screens of 7.3 inches or more get the tablet layout
		if (screenInches >= 7.3) {

			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		}
		else {

			setContentView(R.layout.expandablelistviewphone);

			// Integer arithmetic: a 1080-pixel-wide screen gives labelWidth 360 and valueWidth
			// 648.
			labelWidth = width / 3;
			valueWidth = width * 6 / 10;

			listView = (ExpandableListView) findViewById(R.id.listphone);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
		}

		// Replaces the metrics-based width only after the branch above has used the raw pixel
		// width.
		width = Utility.getDisplayWidth();

		// Settings are loaded before the list is filled, so the fields start with the saved
		// username and password.
		SettingsPage.loadSettings();
		USERNAME = SettingsPage.USERNAME;
		PASSWORD = SettingsPage.PASSWORD;

		// Relies on listView having been set by one of the two layout branches.
		fillListData();

	}

	/**
	 * Builds one group with three children. The empty third entry only reserves the position that
	 * getChildView turns into the Sync button. The child strings also store the typed text,
	 * because the watcher writes into them.
	 */
	private void fillListData() {
		headers = new ArrayList<String>();
		headers.add("Login");

		child = new ArrayList<ArrayList<String>>();
		ArrayList<String> grp1 = new ArrayList<String>();
		grp1.add("Username");
		grp1.add("Password");
		grp1.add("");

		child.add(grp1);

		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
	}

	// An expandable list adapter for the login fields
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Hold the most recently built widgets; each getChildView call creates new ones and
		 * replaces these references.
		 */
		EditText				editText3;
		EditText				editText1;
		EditText				editText2;
		Button					syncButton;
		Button					pairButton;

		private AdapterHelper	helper;

		MyExpandableListAdapter(Context context) {
			helper = new AdapterHelper(context);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Builds the username field, the password field or the sync button
			View view = null;

			// Built on each call and capturing groupPosition and childPosition. Text typed in a
			// row is stored at that row's index in child, and for rows 0 and 1 also in USERNAME or
			// PASSWORD.
			TextWatcher textChangeListener = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					child.get(groupPosition).set(childPosition, s.toString());
					if (childPosition == 0) {
						USERNAME = s.toString();
					}
					else if (childPosition == 1) {
						PASSWORD = s.toString();
					}
				}
			};

			// convertView is not reused. Each call builds a fresh EditText filled from the current
			// statics, so a rebuilt row shows the latest typed text.
			if (groupPosition == 0 && childPosition == 0) {
				editText1 = new EditText(LoginLegacyActivity.this);
				view = helper.getCombinedView(editText1, "Username", false, USERNAME);
				editText1.setHint("Enter your username");
				editText1.addTextChangedListener(textChangeListener);
				editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			else if (groupPosition == 0 && childPosition == 1) {
				editText2 = new EditText(LoginLegacyActivity.this);
				view = helper.getCombinedView(editText2, "Password  ", true, PASSWORD);
				editText2.setHint("Enter your password");
				editText2.addTextChangedListener(textChangeListener);

			}
			else if (groupPosition == 0 && childPosition == 2) {

				Button syncButton = new Button(LoginLegacyActivity.this);
				syncButton.setText("Sync");
				syncButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						// Order of checks: both empty gives the combined message; otherwise a
						// missing username is reported before a missing password. For example,
						// username "a" with an empty password shows "Password is required."
						if ((USERNAME == null || USERNAME.length() == 0)
								&& (PASSWORD == null || PASSWORD.length() == 0)) {
							LoginLegacyActivity.this.displayError("Sync Error", "Please enter valid username & password.");
						}
						else {
							if (USERNAME != null && USERNAME.length() != 0) {
								if (PASSWORD != null && PASSWORD.length() != 0) {
									// Only at this point are the typed values copied into
									// SettingsPage and saved, together with the legacy login
									// method marker.
									SettingsPage.USERNAME = USERNAME;
									SettingsPage.PASSWORD = PASSWORD;
									SettingsPage.LOGIN_METHOD = LoginMainActivity.LOGIN_METHOD_LEGACY;
									SettingsPage.saveSettings();
									Utility.crashlyticsUsername(USERNAME);
									// The analytics event is logged only when Fabric is
									// initialized.
									if (Fabric.isInitialized()) {
										Answers.getInstance().logCustom(new CustomEvent("LegacyLogin"));
									}
									// Reset and invoke synchronization from start
									Synchronize.authenticationAttempted = false;
									Intent synchronizeActivityIntent = new Intent(LoginLegacyActivity.this, Synchronize.class);
									startActivity(synchronizeActivityIntent);
								}
								else {
									LoginLegacyActivity.this.displayError("Sync Error", "Password is required.");
								}
							}
							else {
								LoginLegacyActivity.this.displayError("Sync Error", "Username is required.");
							}
						}
					}
				});
				view = helper.getButton(syncButton);

			}

			// Null for any position other than the three handled above.
			return view;
		}

		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		public int getGroupCount() {
			return headers.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			return helper.getGenericViewForHeader(getGroup(groupPosition).toString());
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	/**
	 * Shared modal alert used for the Sync validation messages; its OK button just dismisses it.
	 */
	final void displayError(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
