/*
 * Shows the gateways of the category in UserDefinedGateways.gatewayCategory as an expandable list.
 * An "Existing Gateways" group is always shown, and a "New Gateways" group of discovered addresses
 * comes before it when the category supports auto discovery. loadListView picks a tablet or phone
 * layout, sets the static noAutoDiscovery flag and then calls fillData, which builds the headers
 * and child lists that MyExpandableListAdapter reads by index. Tapping a new address runs
 * discoveryPopup, which registers the gateway and hands its name to AddNewGateway through static
 * fields.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DiscoverGateways extends IruleActivity {
	GWDetails gwDetails;
	GatewayUIDataManager gwUIDataManager;
	ArrayList<String> gatewayString;
	ArrayList<String> gatewayStringandIP;
	ArrayList<Integer> toBeSavedRows;
	/**
	 * Discovered addresses for the category minus those already configured; it is the child list
	 * of the "New Gateways" group, and row clicks index it directly.
	 */
	ArrayList<String> ipOfGatewaysDisocverd;
	ArrayList<String> newDiscoveredGateways;
	ExpandableListAdapter mAdapter;

	ArrayList<String> headers;
	BitmapDrawable bitmapDrawable;
	LinearLayout expandaableViewWrapperLayout;
	private static final String LOG_TAG = "DISCOVER_GATEWAYS";
	/**
	 * One child list per header, in the same order as headers, so group g reads headers.get(g) and
	 * child.get(g).
	 */
	ArrayList<ArrayList<String>> child;
	Bitmap bitmap = null;
	static boolean discovered = false;

	/**
	 * Static and set in loadListView before each fillData; when true the "New Gateways" group is
	 * left out and the existing gateways become group 0.
	 */
	static boolean noAutoDiscovery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!super.shouldReloadApp(this)) {
			loadListView(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
	}

	private void fillData() {
		Log.v(LOG_TAG, "Finding gateways");

		// The lists are recreated on each call, so a resume rebuilds them from the current gateway
		// and discovery state instead of appending.
		gatewayStringandIP = new ArrayList<String>();
		ipOfGatewaysDisocverd = new ArrayList<String>();
		newDiscoveredGateways = new ArrayList<String>();

		gatewayString = gwUIDataManager.getGateways(UserDefinedGateways.gatewayCategory);
		for (DiscoveredDevice device : GlobalApplication.metaDataManager
				.getDiscoveredDeviceFromGatewayType(UserDefinedGateways.gatewayCategory)) {
			ipOfGatewaysDisocverd.add(device.getIpAddress());
		}

		for (String gatewayName : gatewayString) {
			gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory,
					gatewayName);
			gatewayStringandIP.add(gatewayName + " - "
					+ gwDetails.getGatewayAddress());
			// Removing configured addresses leaves only gateways not yet added; remove(Object)
			// drops one occurrence, so an address reported twice keeps one copy.
			if (!noAutoDiscovery && ipOfGatewaysDisocverd != null
					&& ipOfGatewaysDisocverd.contains(gwDetails
							.getGatewayAddress())) {
				ipOfGatewaysDisocverd.remove(gwDetails.getGatewayAddress());
			}
		}

		// With no configured gateways both lists get the same placeholder text, so the group is
		// never empty; otherwise each list is sorted on its own.
		if (gatewayString.size() == 0) {
			gatewayString.add(ResourceStrings.getNoGatewaysText());
			gatewayStringandIP.add(ResourceStrings.getNoGatewaysText());
		} else {
			Collections.sort(gatewayString);
			Collections.sort(gatewayStringandIP);
		}

		headers = new ArrayList<String>();
		if (!noAutoDiscovery) {
			headers.add("New Gateways");
		}
		headers.add("Existing Gateways");

		child = new ArrayList<ArrayList<String>>();

		// An empty new list gets the placeholder row; discoveryPopup returns early for that text,
		// so tapping it does nothing.
		if (ipOfGatewaysDisocverd.size() == 0) {
			ipOfGatewaysDisocverd.add(ResourceStrings.getNoGatewaysText());
			newDiscoveredGateways.add(ResourceStrings.getNoGatewaysText());
		}

		if (!noAutoDiscovery) {
			child.add(ipOfGatewaysDisocverd);
		}
		child.add(gatewayStringandIP);
		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group 0 is "New Gateways" only while auto discovery is on; returning false
				// leaves other taps to the list view's default handling.
				if (groupPosition == 0 && !noAutoDiscovery) {
					discoveryPopup(UserDefinedGateways.gatewayCategory,
							ipOfGatewaysDisocverd.get(childPosition),
							DiscoverGateways.this);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	protected void onPause() {

		// Gateways are disconnected on pause unless isAppActivity is set, which onBackPressed and
		// the add flow do before leaving this screen.
		if(!StartApplicationLaunch.isAppActivity){
			GlobalApplication.gatewayManager.disconnectGateways();
		}

		super.onPause();
	}

	/**
	 * Initializes class  and populates the Expandable list
	 */
	int labelWidth;
	int valueWidth;
	int width;
	int height;
	ExpandableListView listView;

	private void loadListView(boolean onlyParse) {
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();

		width = Utility.getDisplayWidth();

		// The display width is split one third to two thirds, e.g. 1080 pixels gives 360 and 720;
		// width itself is then replaced by the metrics width below.
		labelWidth = width * 1 / 3;
		valueWidth = width * 2 / 3;
		toBeSavedRows = new ArrayList<Integer>();
		ipOfGatewaysDisocverd = new ArrayList<String>();

		Utility.preventLock(this);
		// Find Screen dimensions and set layout

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch gives inches; e.g. 1200 by 1920 pixels at 240 dpi is 5
		// by 8 inches, a diagonal of about 9.4, so the tablet layout is used.
		float screenSizeWidth = dm.widthPixels / dm.xdpi;
		float screenSizeHeight = dm.heightPixels / dm.ydpi;

		double screenDiagonal = Math.sqrt(Math.pow(screenSizeWidth, 2)
				+ Math.pow(screenSizeHeight, 2));

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (screenDiagonal >= 7.3) {
			// its a tablet
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		} else {
			// phone
			setContentView(R.layout.expandablelistviewphone);
			listView = (ExpandableListView) findViewById(R.id.listphone);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
		}
		if (onlyParse) {
			// request for reserved space above title bar
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			// set the custom titlebar
			TextView title = (TextView) findViewById(R.id.myTitle);
			if (title != null) {
				title.setText("Discover Gateways");
				title.setTextSize(22);
				title.setGravity(Gravity.CENTER_VERTICAL);
				title.setTextColor(Color.WHITE);
			}
		}
		// Only GC-100-6 and GC-100-12 (any case) and categories starting with ON-Link keep auto
		// discovery; every other category shows only existing gateways. This must run before
		// fillData, which reads the flag.
		if (UserDefinedGateways.gatewayCategory.equalsIgnoreCase("GC-100-6")
				|| UserDefinedGateways.gatewayCategory.equalsIgnoreCase("GC-100-12")
				|| UserDefinedGateways.gatewayCategory.startsWith("ON-Link")) {
			noAutoDiscovery = false;
		} else {
			noAutoDiscovery = true;
		}

		fillData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The whole layout is inflated again so the tablet or phone choice follows the new
		// configuration.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// Rebuilding here picks up gateways added or discovered while the screen was away.
		fillData();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed so the resulting onPause leaves gateways connected.
		StartApplicationLaunch.isAppActivity = true;
		super.onBackPressed();
		bitmap = null;
		bitmapDrawable = null;
		finish();
	}

	/**
	 * Asks before adding the gateway of gatewayType found at ipAddress. On Yes it is registered under
	 * a new name with the port and ID its discovery reported, both files are written, and the
	 * gateway editor opens on it. The "no gateways" placeholder row is not an address and is
	 * ignored.
	 */
	final void discoveryPopup(final String gatewayType, final String ipAddress, final Context context) {
		if (ipAddress == null || ipAddress.equals(ResourceStrings.getNoGatewaysText())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Add Gateway");
		builder.setMessage("Add the " + gatewayType + " found at " + ipAddress + "?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String uuid = null;
				int port = 0;
				// A null discovery result is treated as empty; if no device has this address, uuid
				// stays null and port stays 0, and the gateway is still added.
				Collection<DiscoveredDevice> found = GlobalApplication.metaDataManager
						.getDiscoveredDeviceFromGatewayType(gatewayType);
				for (DiscoveredDevice device : (found != null) ? found : new ArrayList<DiscoveredDevice>()) {
					if (ipAddress.equals(device.getIpAddress())) {
						uuid = device.getUUID();
						if (device.getPort() != null) {
							port = device.getPort().intValue();
						}
						break;
					}
				}
				// The new name is passed as both name arguments; the remaining fields are null, 0
				// or false.
				String newGatewayName = gwUIDataManager.getNewGatewayName();
				gwUIDataManager.assignDevicetoGateway(0, gatewayType, newGatewayName, newGatewayName,
						ipAddress, null, null, null, null, port, 0, false, 0, null, uuid, null, null, null);
				GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
				GlobalApplication.gatewayManager.saveGateways();

				// AddNewGateway reads these static fields to know which gateway to open;
				// localGWName is cleared so no earlier value carries over.
				UserDefinedGateways.gatewayCategory = gatewayType;
				AddNewGateway.gatewayName = newGatewayName;
				AddNewGateway.localGWName = null;
				StartApplicationLaunch.isAppActivity = true;
				context.startActivity(new Intent(context, AddNewGateway.class));
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Reads the activity's headers and child fields on every call, so it shows whichever lists
	 * fillData built last.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private AdapterHelper helper;
		EditText editText1;
		EditText editText2;
		ToggleButton soundButton, vibrateButton, parentalLock, preventLock;

		// Constructor

		protected MyExpandableListAdapter(Context context) {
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

		// Return a child view. You can load your custom layout here.
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			 // Each row view is built by AdapterHelper from the row text; convertView is not
			 // reused.
			 return helper.getGenericView(getChild(groupPosition,
					childPosition).toString());

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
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

		// Return a group view. You can load your custom layout here.
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return helper.getGenericViewForHeader(getGroup(groupPosition)
					.toString());

		}

	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

}
