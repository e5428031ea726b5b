package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the devices linked to one channel of the gateway being edited: the type in
 * UserDefinedGateways.gatewayCategory, the gateway in AddNewGateway, the channel and protocol in
 * the statics below. The last row opens DeviceList to link another device; a long press on a device
 * unlinks it.
 */
public class SelectedDeviceList extends IruleActivity {

	private static final String LOG_TAG = SelectedDeviceList.class.getSimpleName();
	private static final String ADD_DEVICE = "Add Device";

	/**
	 * Set by the caller before this screen starts: the 1-based channel and the protocol (group name)
	 * of the gateway editor.
	 */
	public static int channelNumber;
	public static String protocolName;
	/**
	 * Filled here from the gateway being edited, and read by DeviceList when it links a device.
	 */
	public static String gatewayName;
	public static String networkProtocol;
	public static String serialNumber;
	public static Map<Integer, Map<String, String>> serialPorts;

	ListView listView;
	LinearLayout listViewWrapperLayout;
	GatewayUIDataManager gwUIDataManager;
	/**
	 * Rows and ids are parallel; the last row is ADD_DEVICE and has no id.
	 */
	ArrayList<String> deviceList;
	ArrayList<Long> deviceIdList;
	boolean addDeviceClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!super.shouldReloadApp(this)) {
			getSupportActionBar().setTitle("Channel " + channelNumber);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// DeviceList links the device in memory only, so the link is written once it returns.
		if (addDeviceClicked) {
			addDeviceClicked = false;
			GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
		}
		if (GlobalApplication.dataManager != null) {
			loadListView();
		}
	}

	private void loadListView() {
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		Utility.preventLock(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		if (screenInches >= 7.3) {
			setContentView(R.layout.listviewtablet);
			listView = (ListView) findViewById(R.id.listviewtab);
			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
		} else {
			setContentView(R.layout.listviewphone);
			listView = (ListView) findViewById(R.id.listviewphone);
			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
		}

		// The editor saved the gateway under its edited name before opening this screen.
		gatewayName = (AddNewGateway.localGWName != null) ? AddNewGateway.localGWName : AddNewGateway.gatewayName;
		GWDetails gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, gatewayName);
		if (gwDetails != null) {
			networkProtocol = gwDetails.getGatewayNetworkProtocol();
			serialNumber = gwDetails.getGatewaySerialNumber();
			serialPorts = gwDetails.getSerialPorts();
		} else {
			networkProtocol = null;
			serialNumber = null;
			serialPorts = null;
		}

		// As in the editor, a protocol with one channel (or a gateway without metadata) collects
		// every device of that output type whatever its channel.
		GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory, gatewayName);
		boolean anyChannel = gwMetaData == null || gwMetaData.getChannelsForProtocol(protocolName) <= 1;

		deviceList = new ArrayList<String>();
		deviceIdList = new ArrayList<Long>();
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		if (devices != null) {
			for (Device device : devices.getDevice()) {
				Path path = device.getPath();
				if (path.isLinked()
						&& path.getGatewayType().equalsIgnoreCase(UserDefinedGateways.gatewayCategory)
						&& path.getGatewayName().equalsIgnoreCase(gatewayName)
						&& path.getOutputType().equalsIgnoreCase(protocolName)
						&& (anyChannel || (path.getOutputChannel() != null && path.getOutputChannel().intValue() == channelNumber))) {
					deviceList.add(device.getName());
					deviceIdList.add(device.getId());
				}
			}
		}
		deviceList.add(ADD_DEVICE);

		listView.setAdapter(new GenericListAdapter(this, deviceList));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == deviceList.size() - 1) {
					addDevice();
				}
			}
		});
		registerForContextMenu(listView);
	}

	/**
	 * Opens DeviceList, which links the chosen device to this gateway channel and returns here.
	 */
	final void addDevice() {
		addDeviceClicked = true;
		StartApplicationLaunch.isAppActivity = true;
		startActivity(new Intent(this, DeviceList.class));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The Add Device row gets no menu.
		if (info.position < deviceIdList.size()) {
			menu.setHeaderTitle(deviceList.get(info.position));
			menu.add(0, 1, 0, "Remove Device");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			if (info.position < deviceIdList.size()) {
				// Clears the device's path and writes devices.xml.
				gwUIDataManager.deleteDeviceFromGateway(deviceIdList.get(info.position),
						UserDefinedGateways.gatewayCategory, gatewayName);
				loadListView();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Going back to the gateway editor keeps the gateways connected.
		StartApplicationLaunch.isAppActivity = true;
		super.onBackPressed();
	}
}
