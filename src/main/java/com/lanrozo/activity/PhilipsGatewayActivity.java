/*
 * Shows one Philips gateway as an expandable list of attached devices, editable gateway settings
 * and modules with their assigned lights, and keeps the gateway object in step with what the user
 * types. The activity is its own ExpandableListAdapter: it keeps the list view's DataSetObservers
 * and calls them from notifyDataSetChanged. The cannotReachController flag decides how many groups
 * and settings rows exist. refresh asks the HueClient for lights, and onFoundLights or
 * onFailedToFindLights set that flag, reset the menu and rebuild the list. Typed edits are copied
 * into the gateway on every refresh and on pause, where the gateway manager then saves them.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.event.BusProvider;
import com.lanrozo.gateways.philips.Light;
import com.lanrozo.gateways.philips.PhilipsGateway;
import com.lanrozo.gateways.philips.SearchForNewLightsEndedEvent;
import com.lanrozo.gateways.philips.client.HueClient;
import com.lanrozo.modules.ModuleFinder;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One instance is at once the list adapter, the click listener, the HueClient lights handler and
 * the search-ended bus handler, so all of them share the fields below.
 */
public class PhilipsGatewayActivity extends IruleActivity implements ExpandableListAdapter, ExpandableListView.OnChildClickListener, SearchForNewLightsEndedEvent.Handler, HueClient.LightsHandler {

	private static final String LOG_TAG = PhilipsGatewayActivity.class.getSimpleName();
	/**
	 * Builds the header rows, the plain text rows and the labelled EditText rows used by
	 * getGroupView and getChildView.
	 */
	private AdapterHelper helper = new AdapterHelper(this);
	/**
	 * Must exist before setAdapter at the end of onCreate, because the list view registers its
	 * observer through registerDataSetObserver.
	 */
	private List<DataSetObserver> observers;
	private HueClient client;
	private ProgressDialog progressDialog;
	private List<ModuleElement> moduleElements;
	/**
	 * Holds the last lights reply. Group 2 rows look up each module's automation id here, and the
	 * whole list is passed to PhilipsSelectLightActivity.
	 */
	private ArrayList<Light> lights;
	/**
	 * The three EditTexts are replaced each time getChildView builds its settings row and stay
	 * null until then, which is why updateGateway checks them.
	 */
	private EditText name;
	private EditText ip;
	private EditText username;

	private int numberOfBulbs;
	private int numberOfBulbsWithInfo;
	private GatewayUIDataManager gatewayUIDataManager;
	/**
	 * Both menu items are null until onCreateOptionsMenu runs, and refresh and the lights
	 * callbacks use them without a check.
	 */
	private MenuItem findNewMenuItem;
	private MenuItem refreshMenuItem;
	/**
	 * Starts true, so the list first shows two groups, with the warning row in the settings group,
	 * until a lights request succeeds.
	 */
	private boolean cannotReachController = true;

	PhilipsGateway gateway;
	/**
	 * Rebuilt on every onResume from devices.xml.
	 */
	List<Device> attachedDevices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// When shouldReloadApp returns true, onCreate stops here and every field below stays
		// unset.
		if(super.shouldReloadApp(this)) {
			return;
		}
		setProgressBarIndeterminate(true);

		Utility.preventLock(this);
		// Screen diagonal in inches decides between the tablet and phone layout
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, 1080 by 1920 pixels at 440 dpi on both axes gives about 2.45 and 4.36
		// inches, so sqrt(6.02 + 19.04) is about 5.0 and the phone layout is used.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		ExpandableListView listView;
		if (screenInches >= 7.3) {
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
		} else {
			setContentView(R.layout.expandablelistviewphone);
			listView = (ExpandableListView) findViewById(R.id.listphone);
		}

		client = new HueClient(this);

		// Group 2 positions index straight into this list, in getChildrenCount, getChildView and
		// onChildClick.
		moduleElements = new ModuleFinder("Philips").find();

		observers = new ArrayList<>();
		lights = new ArrayList<>();
		gateway = (PhilipsGateway) GlobalApplication.gatewayManager.getGateway(
				UserDefinedGateways.gatewayCategory, AddNewGateway.gatewayName);
		// The static local name is kept equal to the name used for the lookup, and changeName
		// later moves both together.
		AddNewGateway.localGWName = AddNewGateway.gatewayName;

		// The list calls back into the adapter methods, so the observer list, the lights list and
		// the gateway must be set first.
		listView.setAdapter(this);
		listView.setOnChildClickListener(this);
	}

	public void clearFocus() {
		View current = getCurrentFocus();
		if(current != null) {
			current.clearFocus();
		}
	}

	/**
	 * Cancels pending client requests and disables Refresh until one of the lights callbacks
	 * re-enables it. It then stores the typed values and requests lights with this activity as the
	 * handler.
	 */
	public void refresh() {
		client.cancelRequests();
		setProgressBarIndeterminateVisibility(true);
		refreshMenuItem.setEnabled(false);
		// This reads the EditTexts that getChildView creates for group 1; before those rows are
		// built there is nothing typed to push.
		updateGateway();
		// The host and username are read after updateGateway, so the request uses the values shown
		// on screen.
		client.getLights(gateway.getHostAddress(), gateway.getUsername(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Order matters here: requests are cancelled, edits are copied into the gateway, and only
		// then does saveGateways run, so the typed values are included in the save.
		client.cancelRequests();
		updateGateway();
		BusProvider.get().unregister(this, SearchForNewLightsEndedEvent.TYPE);
		closeProgress();
		GlobalApplication.gatewayManager.saveGateways();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If devices.xml yields no object, attachedDevices stays empty and group 0 shows the
		// assign prompt.
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(
				null, Devices.class, "devices.xml");
		attachedDevices = new ArrayList<>();
		if(devices != null) {
			for(Device device : devices.getDevice()) {
				Path path = device.getPath();
				// A device belongs here only if its path is linked and its gateway type, gateway
				// name and output type "PHILIPS" all match, ignoring case.
				if (path.isLinked() && path.getGatewayType().equalsIgnoreCase(
												UserDefinedGateways.gatewayCategory)
										&& path.getGatewayName().equalsIgnoreCase(gateway.getName())
										&& path.getOutputType().equalsIgnoreCase("PHILIPS")) {
					attachedDevices.add(device);
				}
			}
		}
		// Paired with the unregister call in onPause.
		BusProvider.get().register(this, SearchForNewLightsEndedEvent.TYPE);
		// Rebuilds the rows so that group 0 shows the device names just collected.
		notifyDataSetChanged();
	}

	/**
	 * Each setter runs only if its row has been built at least once.
	 */
	public void updateGateway() {
		if (name != null) changeName(name.getText().toString());
		if (ip != null) setHost(ip.getText().toString());
		if (username != null) setUsername(username.getText().toString());
	}

	/**
	 * Acts only while a search dialog is open. It dismisses the dialog, enables Find New again and
	 * cancels queued SearchForNewLightsEndedEvent events on the bus.
	 */
	public void closeProgress() {
		clearFocus();
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			findNewMenuItem.setEnabled(true);
			BusProvider.get().cancelEvents(SearchForNewLightsEndedEvent.EVT);
		}
	}

	/**
	 * Runs only on a real change. It first rewrites the gateway name in each attached device path,
	 * so those paths still pass the name test in onResume, then renames the gateway and both
	 * static names.
	 */
	public void changeName(String gatewayName) {
		if(!gatewayName.equals(gateway.getName())) {
			for(Device device : attachedDevices) {
				Path p = device.getPath();
				p.setGatewayName(gatewayName);
			}
			gateway.setName(gatewayName);
			AddNewGateway.localGWName = gatewayName;
			AddNewGateway.gatewayName = gatewayName;
		}
	}

	/**
	 * Like setHost, this writes to the gateway only when the text differs from the stored value.
	 */
	public void setUsername(String un) {
		if(!un.equals(gateway.getUsername())) {
			gateway.setUsername(un);
		}
	}

	public void setHost(String ip) {
		if(!ip.equals(gateway.getHostAddress())) {
			gateway.setHostAddress(ip);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Positions 0, 1 and 2 get the Devices, Gateway Configuration and Modules headers, and any
	 * other position gets null. Modules is reachable only when getGroupCount returns 3.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View result = null;
		if (groupPosition == 0) {
			String title = "Devices";
			result = helper.getGenericViewForHeader(title);
		}
		else if(groupPosition == 1) {
			String title = "Gateway Configuration";
			result = helper.getGenericViewForHeader(title);
		}
		else if(groupPosition == 2) {
			String title = "Modules";
			result = helper.getGenericViewForHeader(title);
		}
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		if (groupPosition == 0) {
			String result = "";
			// Joins the names with ", ". For example, "Lamp" and "Desk" give "Devices - Lamp,
			// Desk".
			for(int i = 0; i < attachedDevices.size(); i++) {
				Device device = attachedDevices.get(i);
				if(i != 0) result += ", ";
				result += device.getName();
			}
			if(result.equals("")) result = "No Devices, tap to assign";
			view = helper.getGenericView("Devices - " + result);
		}
		else if(groupPosition == 1) {
			if(childPosition == 0) {
				name = new EditText(this);
				String rval = gateway.getName();
				view = helper.getCombinedView(name, "Name", false, rval);
			}
			else if(childPosition == 1) {
				ip = new EditText(this);
				String rval = gateway.getHostAddress();
				view = helper.getCombinedView(ip, "IP Address", false, rval);
			}
			else if(cannotReachController && childPosition == 2) {
				String msg = cannotReachController
								? "Unable to reach controller, is the ip address and username correct?"
								: "";
				view = helper.getGenericView(msg);
				((TextView) view).setTextColor(Color.RED);
			}
			else if((cannotReachController && childPosition == 3) || childPosition == 2) {
				username = new EditText(this);
				String rval = gateway.getUsername();
				view = helper.getCombinedView(username, "Username", false, rval);
			}
		}
		else if(groupPosition == 2) {
			ModuleElement module = moduleElements.get(childPosition);
			String moduleId = module.getAutomationId();
			String lightName = "Unassigned";
			// Compares the module's automation id with every light id. The last match wins, and
			// with no match or no lights the row reads "Unassigned".
			for(Light light : lights) {
				if(moduleId.equals(light.getId())) {
					lightName = light.getName();
				}
			}
			view = helper.getGenericView(module.getName() + " - " + lightName);
		}
		return view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		if(groupPosition == 0) {
			if(childPosition == 0) {
				SelectedDeviceList.channelNumber = 1;
				SelectedDeviceList.protocolName = "PHILIPS";
				Intent i = new Intent(this, SelectedDeviceList.class);
				startActivity(i);
				return true;
			}
		}
		else if(groupPosition == 2) {
			Intent select = new Intent(this, PhilipsSelectLightActivity.class);
			ModuleElement module = moduleElements.get(childPosition);
			select.putExtra(PhilipsSelectLightActivity.INTENT_MODULE_NAME, module.getName());
			select.putExtra(PhilipsSelectLightActivity.INTENT_MODULE_ID, module.getModuleId());
			select.putExtra(PhilipsSelectLightActivity.INTENT_HOST, gateway.getHostAddress());
			select.putExtra(PhilipsSelectLightActivity.INTENT_USERNAME, gateway.getUsername());
			select.putExtra(PhilipsSelectLightActivity.INTENT_LIGHTS, lights);
			startActivity(select);
		}
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The devices row is always selectable, module rows only once the controller answered, and
		// settings rows never.
		return groupPosition == 0 || (!cannotReachController && groupPosition == 2);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.action_delete_gateway).setVisible(true);
		refreshMenuItem = menu.findItem(R.id.action_refresh);
		refreshMenuItem.setVisible(true);
		refreshMenuItem.setEnabled(true);
        findNewMenuItem = menu.findItem(R.id.action_find_new);
        findNewMenuItem.setVisible(false);
        refresh();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Asks for confirmation. On Yes it removes and saves the gateway list, clears the path of
		// each attached device, logs an Answers event only when Fabric is initialized, and
		// finishes.
		if (item.getItemId() == R.id.action_delete_gateway) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			String title = GlobalApplication.getAppResources().getString(R.string.action_delete_gateway);
			builder.setTitle(title);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			String msg = ResourceStrings.getDeleteGatewayMsg();
			builder.setMessage(msg);

			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							String gatewayType = gateway.getGatewayType();
							String name = gateway.getName();
							GlobalApplication.gatewayManager.removeGateway(gatewayType, name);
							GlobalApplication.gatewayManager.saveGateways();

							for(Device device : attachedDevices) {
								device.getPath().clear();
							}
							if (Fabric.isInitialized()) {
								Answers.getInstance().logCustom(new CustomEvent("PhilipsGatewayDeleted"));
							}
							finish();
						}
					});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(item.getItemId() == R.id.action_refresh) {
			refresh();
		}
		else if (item.getItemId() == R.id.action_find_new) {
            // The item and the modal dialog stay that way until closeProgress runs from
            // onSearchForNewLightsEnded, which then reloads the lights.
            item.setEnabled(false);
            progressDialog = ProgressDialog.show(this, "Searching for new lights", "This will take about 1 minute", true, false);
            client.searchForNewLights(gateway.getHostAddress(), gateway.getUsername());
            BusProvider.get().fire(SearchForNewLightsEndedEvent.EVT, 60.0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int num = 0;
		switch(groupPosition) {
			case 0:
				num = 1;
				break;
			case 1:
				num = cannotReachController ? 4 : 3;
				break;
			case 2:
				num = moduleElements.size();
				break;
		}
		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return cannotReachController ? 2 : 3;
	}

	/**
	 * Focus is dropped first, since the observers rebuild the rows and the focused EditText is
	 * replaced.
	 */
	public void notifyDataSetChanged() {
		clearFocus();
		for(DataSetObserver obs : observers) {
			obs.onChanged();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void onFoundLights(Collection<Light> foundLights) {
		lights.clear();
		lights.addAll(foundLights);
		cannotReachController = false;
		setProgressBarIndeterminateVisibility(false);
		refreshMenuItem.setEnabled(true);
		findNewMenuItem.setVisible(true);
		notifyDataSetChanged();
	}

	@Override
	public void onFailedToFindLights() {
		cannotReachController = true;
		setProgressBarIndeterminateVisibility(false);
		refreshMenuItem.setEnabled(true);
		findNewMenuItem.setVisible(false);
		notifyDataSetChanged();
	}

	@Override
	public void onSearchForNewLightsEnded(SearchForNewLightsEndedEvent event) {
		// closeProgress and refresh touch the dialog, the menu and the window, so they are run on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                closeProgress();
				refresh();
			}
		});
	}

}
