/*
 * Lists, for the device and connection type passed in the intent, the configured gateways of each
 * matching gateway type and then discovered gateways not yet configured, as one flat ListView with
 * section header rows. populateGatewayList fills parallel lists of titles, subtitles and types,
 * plus the header positions and a map from row to discovered device. The click listener reads all
 * of them by the same row index. Picking a gateway starts ChannelSelect and leaves that row's
 * discovered device in the static selectedDiscoveredGateway. The placeholder row and the add
 * action go through addNewGateway.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the existing and the auto discovered gateways for a device's
 * connection type.
 */
public class DiscoveredGateways extends IruleActivity {
	/**
	 * Set on each gateway row click, null for a configured gateway, and cleared on resume; it is
	 * static so the next screen can read it.
	 */
	public static DiscoveredDevice selectedDiscoveredGateway=null;
	ListView listView;
	LinearLayout listViewWrapperLayout;
	ArrayList<String> gatewaySubString;
	ArrayList<String> gatewayString;
	ArrayList<String> gatewayType;
	/**
	 * Row indexes of section headers; clicks on these rows are ignored.
	 */
	ArrayList<Integer> sectionDividerPos;
	/**
	 * Maps a row index to its discovered device; only discovered rows have entries.
	 */
	Map<Integer,DiscoveredDevice> discoveredGatewaysMap;
	String gatewayCategory = "";
	GatewayUIDataManager gwUIDataManager;
	int width, height;
	String connection_type;
	long deviceId;
	boolean withoutArrows = false;
	/**
	 * UUIDs of configured gateways, gathered while listing them so the discovered section can skip
	 * devices already added.
	 */
	private List<String> existingUUID;
	static final String NO_GATEWAYS_FOUND = ResourceStrings.getNoGatewaysText();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!super.shouldReloadApp(this)) {
			Intent intent = getIntent();
			connection_type = intent.getStringExtra("CONNECTION_TYPE");
			deviceId = intent.getLongExtra("DEVICE_ID", 0);
			gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
			// The manufacturer metadata narrows connection_type: IP with HAI becomes HAI, and HTTP
			// with Honeywell or Philips becomes HONEYWELL or PHILIPS HUE. Later lookups by
			// connection type use these names.
			if ("IP".equals(connection_type)
					&& DeviceDetails.metadata != null
					&& "HAI".equals(DeviceDetails.metadata
							.getManufacturer())) {
				connection_type = "HAI";
			} else if ("HTTP".equals(connection_type)
					&& DeviceDetails.metadata != null) {
				if ("HONEYWELL".equalsIgnoreCase(DeviceDetails.metadata
						.getManufacturer())) {
					connection_type = "HONEYWELL";
				} else if ("Philips".equalsIgnoreCase(DeviceDetails.metadata
						.getManufacturer())) {
					connection_type = "PHILIPS HUE";
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_add_gateway:
			if (Fabric.isInitialized()) {
				Answers.getInstance().logCustom(
						new CustomEvent("GatewayAddedViaDevicePage"));
			}
			addNewGateway();
			break;

		case R.id.action_refresh:
			// Restarts the activity with the same intent, so every list is built again from
			// current discovery data.
			finish();
			startActivity(getIntent());
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreated before loadListView because populateGatewayList only adds to them.
		discoveredGatewaysMap = new HashMap<Integer, DiscoveredDevice>();
		existingUUID = new ArrayList<String>();
		selectedDiscoveredGateway=null;
		// menu stays null until onCreateOptionsMenu stores it, so the toggle is skipped before
		// then.
		if(menu != null){
			// Refresh is shown only while auto discovery is enabled
			MenuItem m1 = menu.findItem(R.id.action_refresh);
			if (!SettingsPage.DISABLE_AUTO_DISCOVERY){
				m1.setVisible(true);
			}
			else {
				m1.setVisible(false);
			}
		}
		loadListView(false);
	}

	private Menu menu;

	private void loadListView(boolean onlyParse) {

		// Without the data manager the screen cannot be built, so the application is shut down
		// instead.
		if (GlobalApplication.dataManager != null) {

			Utility.preventLock(this);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float screenSizeWidth = dm.widthPixels / dm.xdpi;
			float screenSizeHeight = dm.heightPixels / dm.ydpi;

			double screenDiagonal = Math.sqrt(Math.pow(screenSizeWidth, 2)
					+ Math.pow(screenSizeHeight, 2));

			width = dm.widthPixels;
			height = dm.heightPixels;

			if (screenDiagonal >= 7.3) {
				// its a tablet
				setContentView(R.layout.listviewtablet);

				listView = (ListView) findViewById(R.id.listviewtab);

				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
			} else {
				// phone
				setContentView(R.layout.listviewphone);

				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);

			}
			populateGatewayList();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The placeholder is checked first: it exists only when the list is otherwise
					// empty and has no gatewayType entry, so it must not reach the indexing below.
					if (NO_GATEWAYS_FOUND.equalsIgnoreCase(gatewayString
							.get(position).toString())) {
						addNewGateway();
					} else {
						if (!sectionDividerPos.contains(position)) {
						
							StartApplicationLaunch.isAppActivity = true;
							Intent intent = new Intent(
									DiscoveredGateways.this,
									ChannelSelect.class);
							String gatewayName = gatewayString
									.get(position).toString();
							String gatewayType1 = gatewayType
									.get(position).toString();
							intent.putExtra("GATEWAY_NAME", gatewayName);
							intent.putExtra("GATEWAY_TYPE", gatewayType1);
							intent.putExtra("CONNECTION_TYPE",
									connection_type);
							intent.putExtra("DEVICE_ID", deviceId);
							selectedDiscoveredGateway = discoveredGatewaysMap.get(position);
							startActivity(intent);
						}
					}
				}

			});
		} else {
			GlobalApplication.getApplication().shutdown();
		}
	}

	private void populateGatewayList() {
		sectionDividerPos = new ArrayList<Integer>();
		gatewayString = new ArrayList<String>();
		gatewaySubString = new ArrayList<String>();
		gatewayType = new ArrayList<String>();

		// sectionPos follows the row index of the next entry, counting the header at 0 when there is one.
		int sectionPos = SettingsPage.DISABLE_AUTO_DISCOVERY ? 0 : 1;
		if (!SettingsPage.DISABLE_AUTO_DISCOVERY){
			gatewayString.add("Existing Gateways"); // Add header
			gatewaySubString.add(null);
			sectionDividerPos.add(0);
			gatewayType.add("");
		}
		if (GlobalApplication.gatewayManager != null) {
			for (String gtypeName : GlobalApplication.gatewayManager
					.getGatewayTypeNames(connection_type)) {
				ArrayList<String> gatwayList = gwUIDataManager
						.getGateways(gtypeName);
				if (gatwayList.size() > 0) {
					Collections.sort(gatwayList);
					gatewayString.addAll(gatwayList);
					for (String gatewayName : gatwayList) {
						GWDetails gd = gwUIDataManager
								.getGatewayDetails(gtypeName, gatewayName);
						// The subtitle is the type, two spaces and the address ("IP Address: N/A"
						// when empty), plus the UUID on a new line when set; null details or a
						// null address leave only the type name.
						if (gd != null && gd.getGatewayAddress() != null) {
							String subText = gd.getGatewayAddress()
									.equals("") ? "IP Address: N/A"
									: "IP Address: " + gd.getGatewayAddress();
							if (gd.getUUID() != null
									&& !gd.getUUID().equals("")) {
								subText += "\nID: " + gd.getUUID();
								existingUUID.add(gd.getUUID());
							}
							gatewaySubString.add(gtypeName + ",  "
									+ subText);
						} else {
							gatewaySubString.add(gtypeName);
						}
						gatewayType.add(gtypeName);
						// Each row adds one entry to gatewayString, gatewaySubString and
						// gatewayType, keeping them index-aligned with sectionPos.
						sectionPos++;
					}

				}
			}
		}
		// Example with two configured gateways: the header is row 0 and the gateways are rows 1
		// and 2, so sectionPos is 3. "Auto Discovered" goes at row 3 and its first device at row
		// 4, the map key stored for it. With none configured, the lone "Existing Gateways" header
		// is dropped and sectionPos restarts at 0.
		if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
			if (gatewayString.size() == 1) {
				gatewayString.remove(0);
				gatewaySubString.remove(0);
				sectionDividerPos.remove(0);
				gatewayType.remove(0);
				sectionPos = 0;
			}
			gatewayString.add("Auto Discovered"); // Add header
			gatewaySubString.add(null);
			sectionDividerPos.add(sectionPos);
			gatewayType.add("");
			sectionPos++;
		} 
			// Runs whether or not auto discovery is disabled, and needs existingUUID already
			// filled by the loop above.
			for (String gtypeName : GlobalApplication.gatewayManager
					.getGatewayTypeNames(connection_type)) {
				Collection<DiscoveredDevice> listofDevices = GlobalApplication.metaDataManager
						.getDiscoveredDeviceFromGatewayType(deviceId, gtypeName);
				if (listofDevices != null) {
					for (DiscoveredDevice d : listofDevices) {
						// Devices whose UUID matches a configured gateway, or that Utility reports
						// as hardware locked for this type, are not listed.
						if(!existingUUID.contains(d.getUUID()) && !Utility.isHardwareLocked(gtypeName, d.getIpAddress())){
						gatewayString.add(d.getFriendlyName());
						String subText = d.getIpAddress() == null ? "Address: N/A"
								: "Address: " + d.getIpAddress();
						if (d.getUUID() != null && !d.getUUID().equals("")) {
							subText += "\nID: " + d.getUUID();
						}
						gatewaySubString.add(gtypeName + ",  " + subText);
						gatewayType.add(gtypeName);
						discoveredGatewaysMap.put(sectionPos,d);
						sectionPos++;
					}
				}
			}
		}
		// If no device was listed, only the "Auto Discovered" header is left, and it is removed;
		// with configured gateways but no devices the header stays.
		if (!SettingsPage.DISABLE_AUTO_DISCOVERY){
			if(gatewayString.size() == 1){
				gatewayString.remove(0);
				gatewaySubString.remove(0);
				sectionDividerPos.remove(0);
				gatewayType.remove(0);
			}
		}

			if (gatewayString.size() == 0) {
				withoutArrows = true;
				gatewayString.add(NO_GATEWAYS_FOUND);
			}
			listView.setAdapter(new GenericListAdapter2(this, gatewayString,
					gatewaySubString, sectionDividerPos));

}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so onResume can change the refresh item's visibility later.
		this.menu = menu;
		if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
			MenuItem m1 = menu.findItem(R.id.action_refresh);
			m1.setVisible(true);
		}
		
		MenuItem m2 = menu.findItem(R.id.action_add_gateway);
		m2.setVisible(true);

		return true;
	}

	/**
	 * Opens the screen for adding a new gateway for the current connection
	 * type.
	 */
final void addNewGateway(){

	// IR, serial and relay/GPIO first pick a gateway type in GatewaySelect; other connection types
	// map to one type, passed straight to ChannelSelect.
	if ("IR".equals(connection_type) || "SERIAL".equals(connection_type)
			|| "RELAY & GPIO".equals(connection_type)) {
		Intent intent1 = new Intent(DiscoveredGateways.this,
				GatewaySelect.class);
		intent1.putExtra("CONNECTION_TYPE", connection_type);
		intent1.putExtra("DEVICE_ID", deviceId);
		startActivity(intent1);
	} else {
		StartApplicationLaunch.isAppActivity = true;
		Intent intent = new Intent(DiscoveredGateways.this,
				ChannelSelect.class);
		intent.putExtra("GATEWAY_TYPE", GlobalApplication.gatewayManager
				.getGatewayType(connection_type));
		intent.putExtra("CONNECTION_TYPE", connection_type);
		intent.putExtra("DEVICE_ID", deviceId);
		startActivity(intent);
	}
}
}
