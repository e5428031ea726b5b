/*
 * Shows a screen with a two-group expandable list and starts network tasks from taps on its rows:
 * the first group lists matching handsets and the second holds a backup row and a restore row.
 * Each resume rebuilds the view. The layout is chosen by the physical screen diagonal, and then
 * the screen either starts authentication on the first pass or fills the list from the static
 * matchingHandsets map. Static fields keep the session token, auth value, selected handset id and
 * flags across instances, and they are passed into RestAsyncTask, BackupRestoreAsyncTask and
 * AuthenticationAsynchTask. Before launching a task, each network path checks Wi-Fi, mobile and
 * Ethernet state and shows an alert when none is usable.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class Synchronize extends IruleActivity {

	/**
	 * Holds the map key of the last tapped handset, converted to a string. It is passed as the
	 * handset argument to both the sync task and the backup/restore task.
	 */
	public static String currentHandsetId;
	private Bitmap bitmap = null;
	public static String sessionToken = null;
	public static String auth = null;
	/**
	 * When this is non-null at onCreate, it is shown in an alert. It is cleared only when the user
	 * presses OK.
	 */
	public static String errorMessage;
	/**
	 * Becomes true only after an AuthenticationAsynchTask has been executed, and onBackPressed
	 * resets it. loadListView reads it to choose between authenticating and filling the list.
	 */
	static boolean authenticationAttempted = false;
	/**
	 * When true, loadListView clears it before calling startSynchProcess, so that call goes
	 * straight to RestAsyncTask. When startSynchProcess is reached with the flag still true, it
	 * re-authenticates instead.
	 */
	public static boolean sessionDisconnected = false;
	/**
	 * Maps handset id to display name. A LinkedHashMap iterates in insertion order, so values()
	 * and keySet() line up index by index, which fillListData relies on. The map must be non-null
	 * when fillListData runs.
	 */
	static LinkedHashMap<Long, String> matchingHandsets;

	/**
	 * Holds one row list per group: index 0 is handsets and index 1 is gateways. The adapter and
	 * the child click listener both read it.
	 */
	ArrayList<ArrayList<String>> child;
	ArrayList<String> headers;
	static String userName, deviceType;
	public static HashMap<String, String> gmailAuthKeys;
	public static String pageCalledFrom;
	String handsetText;
	HashMap<String, String> urlValues;
	MenuItem infoBtn1, infoBtn2, infoBtn3, infoBtn4, infoBtn5;
	ExpandableListView listView;
	ExpandableListAdapter mAdapter;
	LinearLayout expandaableViewWrapperLayout;
	/**
	 * Serves as the placeholder row when no handsets match. Clicks on a row with exactly this text
	 * are ignored.
	 */
	private static final String NO_MATCHING_HANDSETS = "No available handsets";
	int height, width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The error alert is shown only when the base class's shouldReloadApp check returns false.
		if (!super.shouldReloadApp(this)) {
			if (errorMessage != null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Authentication Failed");
				builder.setMessage(errorMessage)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Clearing the message here means the alert appears once,
										// and later onCreate calls do not repeat it.
										errorMessage = null;

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The whole content view is rebuilt on every resume. The false argument skips the custom
		// title bar branch.
		loadListView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the content view and then decides whether to authenticate or fill the list. When
	 * GlobalApplication.dataManager is null it shuts the application down instead.
	 */
	private void loadListView(boolean haveOptionsMenu) {
		if (GlobalApplication.dataManager != null) {
			Utility.preventLock(Synchronize.this);
			width = Utility.getDisplayWidth();
			height = Utility.getDisplayHeight();
			DisplayMetrics dm = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Each division gives a length in inches. For example, 1200 px at 160 xdpi is 7.5 and
			// 800 px at 160 ydpi is 5, so the diagonal is sqrt(56.25 + 25), about 9.0, and the
			// tablet layout is used.
			float widthInDpi = dm.widthPixels / dm.xdpi;
			float heightInDpi = dm.heightPixels / dm.ydpi;
			double widthInDp = Math.pow(widthInDpi, 2);
			double heightInDp = Math.pow(heightInDpi, 2);
			double diagonalSize = Math.sqrt(widthInDp + heightInDp);

			// Screens with a diagonal of 7.3 inches or more use the tablet layout
			if (diagonalSize >= 7.3) {
				setContentView(R.layout.expandablelistviewtablet);
				// Each layout has its own ids for the list and the wrapper, so the lookups must
				// match the layout just set.
				listView = (ExpandableListView) findViewById(R.id.list);
				expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
			} else {
				setContentView(R.layout.expandablelistviewphone);
				listView = (ExpandableListView) findViewById(R.id.listphone);
				expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
			}

			// The custom title bar is applied and styled only when the flag is true. Both callers
			// in this class pass false.
			if (haveOptionsMenu) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebar);
				TextView myTitleText = (TextView) findViewById(R.id.myTitle);
				if (myTitleText != null) {

					myTitleText.setText("Synchronize");
					myTitleText.setTextSize(22);
					myTitleText.setPadding(0, 3, 0, 0);
					myTitleText.setGravity(Gravity.CENTER_VERTICAL);
					myTitleText.setTextColor(Color.WHITE);

				}
			}

			handsetText = ResourceStrings.getSyncronizePageHandsetDefaultText();

			// The first pass starts authentication, and the flag becomes true only if the task was
			// actually started. The list is filled only on a later pass, not in the pass that
			// starts the task.
			if (authenticationAttempted == false) {
				startAuthenticationProcess();
			} else {
				// deviceType is assigned only on this branch, and it is the device argument later
				// given to BackupRestoreAsyncTask.
				try {
					deviceType = android.os.Build.MODEL;
				} catch (NullPointerException e) {
					Log.w("NULL",
							"InitApplication.utils.findDeviceType(this)", e);
				}
				fillListData();
			}

			// This check runs after either branch above, so a sync for the stored handset can also
			// start on the pass that started authentication.
			if (sessionDisconnected) {
				sessionDisconnected = false;
				startSynchProcess();
			}
		} else {
			GlobalApplication.getApplication().shutdown();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Rebuilding here lets a rotation re-evaluate the tablet/phone layout choice before the
		// superclass handles the change.
		loadListView(false);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Resetting the flag makes the next entry into this screen authenticate again rather than
		// reuse the old handset list.
		authenticationAttempted = false;
		StartApplicationLaunch.isAppActivity = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {

		// Gateways are disconnected only when the pause is not marked as an in-app transition.
		// onBackPressed sets that mark first, so pausing on back keeps the gateways connected.
		if (StartApplicationLaunch.isAppActivity == false)
			GlobalApplication.gatewayManager.disconnectGateways();

		super.onPause();
	}

	/**
	 * Starts a RestAsyncTask for the selected handset, or re-authenticates
	 * first if the session was disconnected.
	 */
	final void startSynchProcess() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Mobile and Ethernet count only when their NetworkInfo is non-null. The alert appears
		// only when Wi-Fi, mobile and Ethernet are all disconnected, and unlike the other two
		// checks this one does not consult the active network.
		if (!wifi.isConnected() && !(mobile != null && mobile.isConnected())&& !(ethernet != null && ethernet.isConnected())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {

			// A disconnected session is re-authenticated first, and no sync task is started on
			// that call.
			if (sessionDisconnected) {

				startAuthenticationProcess();
			} else {
				(new RestAsyncTask(this, userName, sessionToken, auth,
						currentHandsetId, Synchronize.class.getName()))
						.execute();
			}
		}
	}

	/**
	 * 
	 * @param option
	 *            : Used to differentiate Backup Gateway from Restore Gateways
	 *            (BackupGateway-0,RestoreGateway-1)
	 */
	final void startBackupProcess(final int option) {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Besides the three-interface check, this also treats the device as offline when the
		// active network reports that it is not connected.
		if ((!wifi.isConnected() && !(mobile != null && mobile.isConnected()) && !(ethernet != null && ethernet.isConnected()))|| !connManager.getActiveNetworkInfo().isConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G").setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {

			// Option 0 asks to confirm a backup, and any other value asks to confirm a restore.
			// The click listener passes only 0 or 1.
			if (option == 0) {
				AlertDialog.Builder backupBuilder = new AlertDialog.Builder(
						this);
				backupBuilder.setTitle("Backup Gateways");
				backupBuilder.setIcon(android.R.drawable.ic_dialog_info);
				backupBuilder
						.setMessage(ResourceStrings
								.getBackupGatewaysDialogMsg());
				backupBuilder.setInverseBackgroundForced(true);

				backupBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The final true marks this as a backup, while the restore branch
								// passes false.
								BackupRestoreAsyncTask asyncTask = new BackupRestoreAsyncTask(
										Synchronize.this, deviceType,
										sessionToken, auth, currentHandsetId,
										Synchronize.class.getName(), true);
								// The activity is assigned as the task's applicationContext before
								// execute, so the task has it from the start.
								asyncTask.applicationContext = Synchronize.this;
								asyncTask.execute();
							}
						});
				backupBuilder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				AlertDialog alert = backupBuilder.create();
				alert.show();

			} else {

				AlertDialog.Builder backupBuilder = new AlertDialog.Builder(
						this);
				backupBuilder.setTitle("Restore Gateways");
				backupBuilder.setIcon(android.R.drawable.ic_dialog_info);
				backupBuilder
						.setMessage(ResourceStrings
								.getRestoreGatewaysDialogMsg());
				backupBuilder.setInverseBackgroundForced(true);

				backupBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// This has the same arguments as the backup task except the final
								// false, which selects restore.
								BackupRestoreAsyncTask asyncTask = new BackupRestoreAsyncTask(
										Synchronize.this, deviceType,
										sessionToken, auth, currentHandsetId,
										Synchronize.class.getName(), false);
								asyncTask.applicationContext = Synchronize.this;
								asyncTask.execute();
							}
						});
				backupBuilder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				AlertDialog alert2 = backupBuilder.create();
				alert2.show();
			}
		}
	}

	/**
	 * Starts an AuthenticationAsynchTask when a network is available,
	 * otherwise offers to return to the previous page.
	 */
	private void startAuthenticationProcess() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// This uses the same connectivity rule as startBackupProcess. Here the alert's OK button
		// leaves the screen, because without authentication there is no list to show.
		if ((!wifi.isConnected() && !(mobile != null && mobile.isConnected()) && !(ethernet != null && ethernet.isConnected()))|| !connManager.getActiveNetworkInfo().isConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									goToPreviousPage();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The activity is passed twice, together with the stored userName, a null fourth
			// argument and this class's name.
			AuthenticationAsynchTask authenticationAsynchTask = new AuthenticationAsynchTask(
					this, this, userName, null, Synchronize.class.getName());
			authenticationAsynchTask.applicationContext = this;
			authenticationAsynchTask.execute();
			// The flag is set only on the connected branch. After an offline pass it stays false,
			// so the next resume tries again.
			authenticationAttempted = true;
		}
	}

	/**
	 * Starts the activity named by pageCalledFrom and finishes this one, so it is not left on the
	 * back stack.
	 */
	final void goToPreviousPage() {
		Utility.startNewActivity(this, pageCalledFrom);

		finish();
	}

	/**
	 * Builds the headers and child lists, then attaches a new adapter and a click listener to the
	 * list view. The adapter reads those lists, so they must be filled before setAdapter.
	 */
	private void fillListData() {

		headers = new ArrayList<String>();
		headers.add("Handsets");
		headers.add("Gateways");

		child = new ArrayList<ArrayList<String>>();
		ArrayList<String> handsets = new ArrayList<String>();
		Collection<String> handsetNames = matchingHandsets.values();
		// handsetIds is final so the listener can capture it. Its index matches the handsets row
		// index; for example, {12→"A", 7→"B"} gives rows [A, B] and ids [12, 7], so tapping row 1
		// sets currentHandsetId to "7".
		final ArrayList<Long> handsetIds = new ArrayList<Long>();
		Set<Long> handsetIdsSet = matchingHandsets.keySet();
		if (handsetNames != null && handsetNames.size() > 0) {
			handsets.addAll(handsetNames);
			handsetIds.addAll(handsetIdsSet);
		} else
			handsets.add(NO_MATCHING_HANDSETS);
		child.add(handsets);
		ArrayList<String> gateways = new ArrayList<String>();
		gateways.add(ResourceStrings.getSyncronizePageBackupGatewayText());
		gateways.add(ResourceStrings.getSyncronizePageRestoreGatewayText());
		child.add(gateways);

		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		// Removes the default expand/collapse arrow from group headers.
		listView.setGroupIndicator(null);
		
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (groupPosition == 0) {
					if (!child.get(groupPosition).get(childPosition).toString()
							.equals(NO_MATCHING_HANDSETS)) {
						currentHandsetId = handsetIds.get(childPosition)
								.toString();
						startSynchProcess();
					}
				} else if (groupPosition == 1) {
					// The child index doubles as the startBackupProcess option because backup was
					// added first (0) and restore second (1).
					if (childPosition == 0 || childPosition == 1) {
						startBackupProcess(childPosition);
					}
				}
				// Returning true marks every child click as handled, including ignored placeholder
				// clicks.
				return true;
			}
		});
	}

	/**
	 * Reads the enclosing activity's headers and child lists directly rather than holding copies,
	 * so it reflects whatever fillListData last assigned.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private AdapterHelper helper;

		MyExpandableListAdapter(Context context) {
			helper = new AdapterHelper(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		/**
		 * Inflates a new row on every call without reusing convertView. Backup is shown when
		 * isBackupImage is true and restore otherwise, and isSync then replaces either with the
		 * device-sync image.
		 */
		public View getCombinedView(String name, boolean isBackupImage,
				boolean isSync) {
			LayoutInflater inflater = getLayoutInflater();
			View combinedView = inflater.inflate(R.layout.genericlistview,
					null, true);

			TextView textView = (TextView) combinedView
					.findViewById(R.id.text);
			textView.setText(name);

			ImageView imageView = (ImageView) combinedView
					.findViewById(R.id.image);
			if (isBackupImage) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.backup);
			} else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.restore);
			}
			if (isSync) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.devicesync);
			}
			return combinedView;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The row type is chosen by a case-insensitive text match against the two gateway
			// labels. Any other text, including handset names and the placeholder, gets the sync
			// icon.
			if (getChild(groupPosition, childPosition).toString()
					.equalsIgnoreCase(
							ResourceStrings.getSyncronizePageBackupGatewayText())) {
				return getCombinedView(ResourceStrings
						.getSyncronizePageBackupGatewayText(), true, false);
			} else if (getChild(groupPosition, childPosition).toString()
					.equalsIgnoreCase(
							ResourceStrings
									.getSyncronizePageRestoreGatewayText())) {
				return getCombinedView(ResourceStrings
						.getSyncronizePageRestoreGatewayText(), false, false);
			} else {
				return getCombinedView(getChild(groupPosition, childPosition)
						.toString(), false, true);
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return headers.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// The header view is built by AdapterHelper from the group's text alone, and
			// isExpanded and convertView are not used.
			return helper.getGenericViewForHeader(getGroup(groupPosition)
					.toString());
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// The ids returned are the positions given by getGroupId and getChildId.
			return true;
		}

	}
}
