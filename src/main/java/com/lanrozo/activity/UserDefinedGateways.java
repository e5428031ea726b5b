/*
 * Lists the gateways saved for the current category and lets the user open, add or delete one, or
 * pick one for a device. onCreate calls loadListView, which fetches the data manager and shows a
 * plain sorted list of names; onResume then calls initialize, which rebuilds the layout and list.
 * For the three auto-discoverable categories, initialize merges saved gateways of matching types
 * with devices found by discovery into position-aligned name, subtitle and type lists with divider
 * rows. Discovered rows are kept by list position so a tap can save them as a new gateway. For
 * Philips Hue, a bridge search appends found bridges through the SDK listener, and the static
 * StartApplicationLaunch.isAppActivity flag decides whether onPause disconnects gateways.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.hue.sdk.api.core.AccessPoint;
import com.hue.sdk.api.core.HueSearch;
import com.hue.sdk.api.core.HueSdk;
import com.hue.sdk.api.core.HueSdkListener;
import com.hue.sdk.model.ParsingError;
import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.philips.PHWizardAlertDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDefinedGateways extends IruleActivity {

	/**
	 * Tag for the Hue listener's log lines; other log calls in this class use a literal tag
	 * instead.
	 */
	static String LOG_TAG = UserDefinedGateways.class.getSimpleName();
	
	
	/**
	 * Only cleared in onBackPressed; nothing shown here assigns it a bitmap.
	 */
	private Bitmap bitmap = null;
	private BitmapDrawable bitmapDrawable;

	/**
	 * Assigned in loadListView; initialize, the click handler and the delete dialog all read it,
	 * so loadListView has to run before initialize.
	 */
	GatewayUIDataManager gwUIDataManager;
	/**
	 * Set on each row tap to the discovered device at that position, or null when the row is a
	 * saved gateway.
	 */
	DiscoveredDevice selectedDiscoveredGateway;
	ListView listView;
	LinearLayout listViewWrapperLayout;

	// Reference to the Philips Hue SDK
	HueSdk phHueSDK;
	
		/**
		 * Static, so it is shared by every instance and survives this screen. It picks which
		 * gateways are listed, becomes the action bar title, and is rewritten by the click handler
		 * for auto-discoverable categories.
		 */
		public static String gatewayCategory = "";
		
	/** Used to show list of gateways **/
	ArrayAdapter<String> adapter;

    /** Used to show list of gateways: also includes section divider info **/
	ArrayList<String> gatewayString;
    /**
     * Gateway type for each row in the auto-discoverable path, with "" for divider rows. In the
     * plain category path it stays empty, so the click handler guards its index.
     */
    ArrayList<String> gatewayTypeString;
    /**
     * Subtitle for each row, aligned by position with gatewayString; divider rows hold null.
     */
    ArrayList<String> gatewaySubString;
    /**
     * List positions that are section headers rather than gateways; taps on them are ignored.
     */
    ArrayList<Integer> sectionDividerPos;

	/**
	 * Maps a list position to the device discovered at that row. Rows that are not in it are saved
	 * gateways, placeholders or dividers.
	 */
	Map<Integer, DiscoveredDevice> discoveredGatewaysMap;
	/**
	 * UUIDs of saved gateways collected in initialize, so that a discovered device with the same
	 * UUID is not listed a second time.
	 */
	private List<String> existingUUID;
	
	/**
	 * Kept from onCreateOptionsMenu so initialize can update the refresh item; it is null until
	 * the menu has been created.
	 */
	private Menu menu;

	/**
	 * Comes from the DEVICE_ID extra. When it is above zero the screen picks a gateway for that
	 * device and a tap opens ChannelSelect instead of the gateway editor.
	 */
	long deviceId = 0;

	int width;
	int height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared local gateway name before this screen starts.
		AddNewGateway.localGWName = null;
		// When the base class asks for an app reload, nothing is loaded here and the screen stays
		// empty.
		if(!super.shouldReloadApp(this)){
			deviceId = getIntent().getLongExtra("DEVICE_ID", 0);
			loadListView(false);
			getSupportActionBar().setTitle(gatewayCategory);
		}

	} // onCreate
	
	@Override
    public void onDestroy() {
        // The listener is registered only when a Hue search has run, so the SDK can be null here.
        if (phHueSDK != null) {
            phHueSDK.getNotificationManager().unregister(phHueListener);
        }
        super.onDestroy();
    }
	
	@Override
	public void onResume() {
		// Rebuilds the list on each resume, so it shows gateways added or deleted while another
		// screen was open.
		initialize();
		// A Hue bridge search starts on its own only when a gateway is being chosen for a device.
		if(deviceId > 0 && "Philips Hue".equals(gatewayCategory)){
			doPhilipsBridgeSearch();
		}
		super.onResume();
	}

	/**
	 * Starts the lists again from empty and refills them. It sets a new content view each time, so
	 * the list view, context menu registration, adapter and click listener are all replaced.
	 */
	public void initialize() {
		sectionDividerPos  = new ArrayList<Integer>();
		gatewayString      = new ArrayList<String>();
		gatewayTypeString  = new ArrayList<String>();
		gatewaySubString   = new ArrayList<String>();
		discoveredGatewaysMap = new HashMap<Integer, DiscoveredDevice>();
		existingUUID = (List<String>) new ArrayList<String>();

		// The menu exists only after onCreateOptionsMenu has run, so on the first resume this
		// block is skipped.
		if (menu != null) {
			if(isAutoDiscoverableGatewayCategory()){
				MenuItem menuItem = menu.findItem(R.id.action_refresh);
				if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
					menuItem.setVisible(true);
				}
				else{
					menuItem.setVisible(false);
				}

			}
		}

		// Identify the device as tablet or phone
		DisplayMetrics dm = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Divides pixels by dots per inch to get the screen's width and height in inches, and the
		// square root below gives the diagonal. For example, 1080x1920 at 420 dpi gives 2.57 and
		// 4.57 inches and a diagonal of about 5.2, which picks the phone layout.
		float x = dm.widthPixels/dm.xdpi;
		float y = dm.heightPixels/dm.ydpi;
		double sqrtOfinches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		width=dm.widthPixels;
		height=dm.heightPixels;

		if(sqrtOfinches>=7.3){
			setContentView(R.layout.listviewtablet);
			listView=(ListView)findViewById(R.id.listviewtab);
			listViewWrapperLayout=(LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
		}else{
			setContentView(R.layout.listviewphone);
			Log.d("IRULE","DEVICE IDENTIFIED AS PHONE");
			listView=(ListView)findViewById(R.id.listviewphone);
			listViewWrapperLayout=(LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);
		}
		registerForContextMenu(listView);

		if(!isAutoDiscoverableGatewayCategory()){
			// This replaces gatewayString with the data manager's list for the category, and each
			// name gets one subtitle so the two lists stay aligned.
			gatewayString = gwUIDataManager.getGateways(gatewayCategory);
			
			if(gatewayString.size() > 0 ){				
				Collections.sort(gatewayString);
				for (String gatewayName : gatewayString)
				{				
					GWDetails gwDetails = gwUIDataManager.getGatewayDetails(gatewayCategory, gatewayName);
					// Every gateway gets a subtitle. An empty or missing address is shown as
					// "N/A".
					if (gwDetails != null && gwDetails.getGatewayAddress() != null) {
						String subString = "";
						if (gwDetails.getGatewayAddress().equals("")) {
							subString = "Address: N/A";						
						} else {
							subString = "Address: " + gwDetails.getGatewayAddress();
						}
						gatewaySubString.add(subString);
					} else {
						gatewaySubString.add("Address: N/A");
					}
				}
			}
		}
		else
		{
			// index tracks the next list position. It starts at 1 when the "Existing Gateways"
			// divider takes position 0.
			int index = SettingsPage.DISABLE_AUTO_DISCOVERY ? 0 : 1;
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				gatewayString.add("Existing Gateways");
				gatewaySubString.add(null);
				sectionDividerPos.add(0);
				gatewayTypeString.add("");
			}
			//############################
			// 1. Fetch Existing Gateways
			//############################
			for(GatewayType gatewayType : GlobalApplication.gatewayManager.getGatewayTypes())
			{									
				// Only types that belong to the current category are listed, for example Global
				// Cache types under ON-Link.
				if(isAutoDiscoverableGatewayType(gatewayType.getName())){
					ArrayList<String> gwList = gwUIDataManager.getGateways(gatewayType.getName());
					if(gwList.size() > 0 ){
						Collections.sort(gwList);
						gatewayString.addAll(gwList);
						
						//Try to match addresses from gatewaydetails
						for(String gatewayName : gwList){
							GWDetails gwDetails = gwUIDataManager.getGatewayDetails(gatewayType.getName(), gatewayName);
							if (gwDetails != null && gwDetails.getGatewayAddress() != null) {
								String subString = "";
								if (gwDetails.getGatewayAddress().equals("")) {
									subString = "Address: N/A";						
								} else {
									subString = "Address: " + gwDetails.getGatewayAddress();
								}
								
								// Append the gateway ID to the sub string
				                if(gwDetails.getUUID() != null && !gwDetails.getUUID().equals("")) {
				                	subString += "\nID: " + gwDetails.getUUID();
				                	existingUUID.add(gwDetails.getUUID());
				                }
								
								// The type name is put before the subtitle only when the row's
								// type differs from the category title.
								if(gatewayType.getName().equals(gatewayCategory) ){
									gatewaySubString.add(subString);
								}else{
									gatewaySubString.add(gatewayType.getName() + ",  " + subString);
								}
								gatewayTypeString.add(gatewayType.getName());            		
								index++;
							} else {
								if(gatewayType.getName().equals(gatewayCategory) ){
									gatewaySubString.add("Address: N/A");
								}else{
									gatewaySubString.add(gatewayType.getName() + ",  Address: N/A");
								}
								gatewayTypeString.add(gatewayType.getName());
								index++;
							}
						}
					}
				}
			}
			
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				// A size of 1 means only the divider was added. The divider is dropped and the
				// "Auto Discovered" header moves to position 0.
				if (gatewayString.size() == 1) { // Drop the divider when there are no existing gateways
					gatewayString.remove(0);
					gatewaySubString.remove(0);
					sectionDividerPos.remove(0);
					gatewayTypeString.remove(0);
					
					index = 0;
				}
				// Example: with two saved gateways at positions 1 and 2, index is 3, so this
				// header goes at 3 and discovered devices start at 4.
				gatewayString.add("Auto Discovered");
				gatewaySubString.add(null);
				sectionDividerPos.add(index);
				gatewayTypeString.add("");
				index++;
			}
							
			//############################
			// 2. Add discovered devices
			//############################			
			for(GatewayType gType : GlobalApplication.gatewayManager.getGatewayTypes())
			{
				String gatewayType = gType.getName();
				
				if(!isAutoDiscoverableGatewayType(gatewayType)){
					continue;
				}

				
				//Fetch discovered devices
				Collection<DiscoveredDevice> devicesFound = GlobalApplication.metaDataManager.getDiscoveredDeviceFromGatewayType(gatewayType);
				
				if (devicesFound != null) {
					for (DiscoveredDevice foundDevice : devicesFound) {								
						// Skips devices whose UUID matches a saved gateway, so the same hardware
						// is not listed twice.
						if (existingUUID.contains(foundDevice.getUUID())) {
							// Device is already an existing gateway
							continue;
						}												
						if (Utility.isHardwareLocked(gatewayType, foundDevice.getIpAddress())) {
							// Skip locked hardware
							continue;
						}

						gatewayString.add(foundDevice.getFriendlyName());
						String subString = "";
						if ("".equalsIgnoreCase(foundDevice.getIpAddress())) {
							subString = "Address: N/A";						
						} else {
							subString = "Address: " + foundDevice.getIpAddress();
						}
						
						// Append the device ID to the sub string
		                if(foundDevice.getUUID() != null && !foundDevice.getUUID().equals("")) {
		                	subString += "\nID: " + foundDevice.getUUID();
		                }
						
						
		                if(gType.getName().equals(gatewayCategory) ){
		                	gatewaySubString.add(subString);
		                }else{
		                	gatewaySubString.add(gType.getName() + ",  " + subString);
		                }
						// The row's position is used as the map key, which is what the click and
						// context menu handlers look up.
						gatewayTypeString.add(gatewayType);

						// Include discovered device in Map
						discoveredGatewaysMap.put(index, foundDevice);
						index++;
						
					}
				}


			}//End Gateway type loop		
			
			// Remove the auto discovered divider if it's the only item
			if (!SettingsPage.DISABLE_AUTO_DISCOVERY && gatewayString.size() == 1) {
				gatewayString.remove(0);
				gatewaySubString.remove(0);
				sectionDividerPos.remove(0);
				gatewayTypeString.remove(0);
			}
		}//End else
		
		// An empty list gets one placeholder row; the click handler treats that row as a request
		// to add a gateway.
		if (gatewayString.size() == 0) {
			gatewayString.add(ResourceStrings.getNoGatewaysText());            		
			ArrayAdapter<String> adapter = new GenericListAdapter(this,
					gatewayString);
			this.adapter = adapter;
		} else if (gatewaySubString.size() > 0){
			// This adapter gets the subtitles and divider positions, so rows can show an address
			// and ID.
			ArrayAdapter<String> adapter = new GenericListAdapter2(this, gatewayString, gatewaySubString, sectionDividerPos);
			this.adapter = adapter;
		} else {
			ArrayAdapter<String> adapter = new GenericListAdapter(this,
					gatewayString);
			this.adapter = adapter;
		}

		// set the adapter in the list view.
		listView.setAdapter(adapter);

		// Open the selected gateway, or add one when the list is empty
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id)
			{
				// Header rows are ignored, since they are not gateways.
				if (sectionDividerPos == null || !sectionDividerPos.contains(position))
				{
						if(!(((String)gatewayString.get(position)).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText())) )
						{
							String gatewayName = ((String)gatewayString.get(position)).toString();
							
							String gatewayType = "";
							// In the plain category path gatewayTypeString is empty, so
							// gatewayType stays "" there.
							if(gatewayTypeString.size() > position){
								gatewayType = ((String)gatewayTypeString.get(position)).toString();	
							}							
							
							AddNewGateway.gatewayName = gatewayName;
							
							// For Hue the category is itself the type. For the auto categories,
							// the shared static category is set to the row's own type, so the
							// GATEWAY_TYPE extra and later checks use that type.
							if(isAutoDiscoverableGatewayCategory() || "Philips Hue".equals(gatewayCategory))
							{
								if("Philips Hue".equals(gatewayCategory)){
									gatewayType = gatewayCategory;
								}
								else{
									gatewayCategory = gatewayType;
								}
								
								selectedDiscoveredGateway = discoveredGatewaysMap.get(position);
								// Only discovered rows reach here. A new unique name is made from
								// the found name, the device is assigned to a gateway built from
								// its address, port and UUID, and both the devices file and the
								// gateways are saved.
								if (selectedDiscoveredGateway != null) {
									String newGatewayName = gwUIDataManager.getNewGatewayName(gatewayName, gatewayType);
									AddNewGateway.gatewayName = newGatewayName;
									String gatewayAddress = selectedDiscoveredGateway.getIpAddress();
									String uuid = selectedDiscoveredGateway.getUUID();
									
									// A missing port is passed as 0.
									int port = 0;
									if(selectedDiscoveredGateway.getPort() != null){
										port = selectedDiscoveredGateway.getPort().intValue();
									}
									
									int urlMode = 0;
									gwUIDataManager.assignDevicetoGateway(0, 
																 gatewayType, 
																 newGatewayName,
																 newGatewayName,
																 gatewayAddress, 
																 null, 
																 null, 
																 null, 
																 null, 
																 port, 
																 0, 
																 false, 
																 urlMode,
																 null, 
																 uuid,
																 null,
																 null,
																 null);	
								
									GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
									GlobalApplication.gatewayManager.saveGateways();
								}
							}

							// Marks the next screen as part of the app so onPause keeps gateway
							// connections open.
							StartApplicationLaunch.isAppActivity = true;
							
							if(deviceId > 0){
								Intent intent = new Intent(UserDefinedGateways.this, ChannelSelect.class);
								// Uses the name given to a newly saved discovered gateway, or the
								// tapped name otherwise.
								String gatewayNameNew  = AddNewGateway.gatewayName == null ? gatewayName : AddNewGateway.gatewayName; 
								intent.putExtra("GATEWAY_NAME", gatewayNameNew);
								intent.putExtra("GATEWAY_TYPE", gatewayCategory);
								intent.putExtra("CONNECTION_TYPE", "HTTP");
								intent.putExtra("DEVICE_ID", deviceId);
								startActivity(intent);
							}
							else{
								Intent intent = GatewayIntentFactory.makeIntent(UserDefinedGateways.this);
								startActivity(intent);
							}
						}
						else
						{
							// In the auto-discoverable categories, adding a gateway first goes
							// through the subtype picker.
							if((!gatewayCategory.startsWith("ON-Link"))&&(!gatewayCategory.startsWith("ON-Link Pro"))&& (!gatewayCategory.startsWith("HTD Gateways")))
							{
								StartApplicationLaunch.isAppActivity = true;
								AddNewGateway.gatewayName = null;
								Intent intent = GatewayIntentFactory.makeIntent(UserDefinedGateways.this);
								startActivity(intent);
							}
							else
							{
								GatewayListSubType.subType=gatewayCategory;
								StartApplicationLaunch.isAppActivity = true;
								Intent myIntent = new Intent(UserDefinedGateways.this, GatewayListSubType.class);
								startActivity(myIntent);
							}
						}
				}	                          
			}    
		});	
		
		}
	/**
	 * Shows a first, plain list of sorted names for the category before initialize runs in
	 * onResume. It also fetches the data manager that the other methods use.
	 */
	final void loadListView(boolean homeBar) 
	{
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		Utility.preventLock(this);

		// Identify the device as tablet or phone
		DisplayMetrics dm = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float x = dm.widthPixels/dm.xdpi;
		float y = dm.heightPixels/dm.ydpi;
		double sqrtOfinches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		width=dm.widthPixels;
		height=dm.heightPixels;

		if(sqrtOfinches>=7.3){
			setContentView(R.layout.listviewtablet);
			listView=(ListView)findViewById(R.id.listviewtab);
			listViewWrapperLayout=(LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
			Log.d("IRULE","DEVICE IDENTIFIED AS TABLET");
		}else{
			setContentView(R.layout.listviewphone);
			listView=(ListView)findViewById(R.id.listviewphone);
			listViewWrapperLayout=(LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);
		}

		// homeBar true to display the custom title bar
		if (homeBar)
		{
			// Sets the window's custom title layout; with homeBar false, as in both calls shown
			// here, it is skipped.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView tt=(TextView)findViewById(R.id.myTitle);
			if(tt!=null)
			{
				tt.setText("Gateways");
				tt.setTextSize(22);
				tt.setPadding(0, 3, 0, 0);
				tt.setGravity(Gravity.CENTER_VERTICAL);
				tt.setTextColor(Color.WHITE);
			}
		}

		registerForContextMenu(listView);
		gatewayString = gwUIDataManager.getGateways(gatewayCategory);
		// As in initialize, an empty list shows one placeholder row.
		if(gatewayString.size() == 0)
		{
			gatewayString.add(ResourceStrings.getNoGatewaysText());            		
		}
		else
		{
			Collections.sort(gatewayString);
		}
		adapter = new GenericListAdapter(this, gatewayString);
		listView.setAdapter(adapter);
	}
	
	/**
     * Checking the auto discoverable gateway categories
     * 
     * @return  true if the gateway is auto discoverable gateway category
     */
	final boolean isAutoDiscoverableGatewayCategory(){
		// Matches exact names, while other checks in this class use startsWith on the same names.
		return (gatewayCategory.equals("ON-Link") || 
				gatewayCategory.equals("ON-Link Pro") || 
				gatewayCategory.equals("HTD Gateways"));  
	}
	
	/**
     * Checks whether the gateway type is auto discoverable for the current category
     * 
     * @return  true if the gateway type is auto discoverable for the current category
     */
	private boolean isAutoDiscoverableGatewayType(String gatewayType){
		// Pairs each category with the type test that Gateways provides for it. Any other
		// category, Philips Hue included, returns false for every type.
		return((Gateways.isGlobalCache(gatewayType) && gatewayCategory.equals("ON-Link")) || 
				   (Gateways.isFCGateway(gatewayType) && gatewayCategory.equals("ON-Link Pro")) || 
				   (Gateways.isHTDGateway(gatewayType) && gatewayCategory.equals("HTD Gateways")) );
	}

	/**
	 * Disconnects the gateways unless another app activity is being started.
	 */
	@Override
	protected void onPause() {
		// Gateways are disconnected only when the app is not moving to another of its own screens,
		// which the handlers here flag before they start an activity.
		if(!StartApplicationLaunch.isAppActivity){
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		
		
		super.onPause();
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Set so that onPause, which runs as the screen goes back, does not disconnect gateways.
		StartApplicationLaunch.isAppActivity = true ;
		bitmap=null;
		bitmapDrawable=null;
		super.onBackPressed();
    }
	
	/**
	 * Shows the refresh, find new and add gateway menu options
	 * @param menu , for populating the menu options
	 * @return boolean value(true/false) returned
	 */
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.menu = menu;
		// Refresh is shown only for auto-discoverable categories while auto discovery is enabled;
		// initialize keeps it in step on later resumes.
		if(!SettingsPage.DISABLE_AUTO_DISCOVERY && isAutoDiscoverableGatewayCategory()){
			MenuItem menuItem = menu.findItem(R.id.action_refresh);
			menuItem.setVisible(true);
		}
		
		// The find-new item starts a Hue bridge search and is shown only for the Philips Hue
		// category.
		if("Philips Hue".equals(gatewayCategory)){
			MenuItem menuItem = menu.findItem(R.id.action_find_new);
			menuItem.setVisible(true);	
		}
		
		MenuItem addGatway = menu.findItem(R.id.action_add_gateway);
		addGatway.setVisible(true);
		
		return true;
	}
 	
 	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() ==R.id.action_refresh )
		{
			// Refresh finishes this activity and starts it again with the same intent, so
			// DEVICE_ID is kept and onCreate and onResume rebuild the discovery list.
			finish();
			startActivity(getIntent());
	    }
		else if (item.getItemId() ==  R.id.action_add_gateway){			
			// Clears the shared name so the add flow starts without a preset name.
			AddNewGateway.gatewayName = null;
			// The analytics event is logged only when Fabric has been initialized.
			if (Fabric.isInitialized()) {
				Answers.getInstance().logCustom(new CustomEvent("GatewayAddedViaGatewayPage"));
			}
			if ((gatewayCategory!=null)&&(gatewayCategory.startsWith("ON-Link") || gatewayCategory.startsWith("ON-Link Pro") || gatewayCategory.startsWith("HTD Gateways"))){
				GatewayListSubType.subType = gatewayCategory;
				StartApplicationLaunch.isAppActivity = true ;
				Intent myIntent = new Intent(this, GatewayListSubType.class);
				startActivity(myIntent);        		 
			}
			else {
				Intent intent = GatewayIntentFactory.makeIntent(this);
				startActivity(intent);
			}
		} else {
			// Find-new starts the bridge search, and the item is still passed on to the base
			// class.
			if (item.getItemId() ==  R.id.action_find_new && "Philips Hue".equals(gatewayCategory)){
				doPhilipsBridgeSearch();
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
 	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int id = info.position;
		
		// Delete is not offered for the placeholder row or for discovered devices, which are not
		// saved yet.
		if (!gatewayString.get(id).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText()) && discoveredGatewaysMap.get(id) == null) {
			menu.setHeaderTitle("Delete");
			menu.setHeaderIcon(android.R.drawable.arrow_down_float);
			// Item id 1 is the id that onContextItemSelected handles.
			menu.add(0, 1, 0, "Delete Gateway");
		}
	}
	
	/**
	 * index is the tapped list position, and it is read again when the user confirms.
	 */
	void displayAlertForDelete(final int index)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getDeleteGatewayMsg());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {


				// For plain categories the category is the gateway type. Auto-discoverable lists
				// mix types, so the row's own type from gatewayTypeString is used.
				if((!gatewayCategory.startsWith("ON-Link"))&&(!gatewayCategory.startsWith("ON-Link Pro"))&& (!gatewayCategory.startsWith("HTD Gateways")))
				{
					gwUIDataManager.deleteGateway(gatewayCategory, ((String)gatewayString.get(index)).toString());
				}
				else
				{
					gwUIDataManager.deleteGateway(((String)gatewayTypeString.get(index)).toString(), ((String)gatewayString.get(index)).toString());
				}

				// Saves the devices file and the gateways, then calls onResume to rebuild the
				// list; for a device-bound Hue screen that also searches again.
				GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
				GlobalApplication.gatewayManager.saveGateways();
				
				onResume();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	        case 1:
	            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	 	        int id = info.position;
	 	        
	 	        // Checked again here because the context menu can belong to the placeholder row.
	 	        if(!(((String)gatewayString.get(id)).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText())) )
	            {
	 	        	displayAlertForDelete(id);
	            }
	    		
	            break;
	    }
	    // The default case also returns false, so no item here reports itself as handled.
	    return false;
	}

	
	/**
	 * Sets up the Hue SDK, registers the listener that onDestroy unregisters, shows a progress
	 * dialog and starts a local bridge search. Results arrive in the listener's callbacks.
	 */
	public void doPhilipsBridgeSearch(){
		GlobalApplication.getApplication().philipsHueInit();
		// Gets an instance of the Hue SDK.
		phHueSDK = GlobalApplication.getApplication().philipsHueSDK;
		
		phHueSDK.getNotificationManager().register(phHueListener);
		
		PHWizardAlertDialog.getInstance().showProgressDialog(R.string.search_progress, this);
		
		HueSearch sm = (HueSearch) phHueSDK.getSearch((byte) 1);
		
		// Start searching for local bridges.
		sm.startSearch(true, true);
	}

	
	// Local SDK Listener
		private HueSdkListener phHueListener = new HueSdkListener() {			
			
			@Override
			public void onAccessPointsFound(List<AccessPoint> accessPointList) {
				
				Log.w(LOG_TAG, "Access Points Found. " + accessPointList.size());
				
				PHWizardAlertDialog.getInstance().closeProgressDialog();
				
				// The progress dialog is closed before this check, so an empty result just ends
				// the search without changing the list.
				if (accessPointList != null && accessPointList.size() > 0) {
					
					// The found list is copied into phHueSDK.getAccessPointsFound() and read back on the UI thread,
					// so the runnable uses that copy rather than the callback's argument.
					phHueSDK.getAccessPointsFound().clear();
	                phHueSDK.getAccessPointsFound().addAll(accessPointList);
					
					// List the found bridges under an Auto Discovered section.
					runOnUiThread(new Runnable() {
						public void run() {
							
							// This is the list filled from the callback's argument just before the
							// runnable was posted.
							List<AccessPoint> accessPointList = phHueSDK.getAccessPointsFound();
							
							if(accessPointList.size() > 0) {
								
								// Rebuilds the list from saved gateways first, so bridges from an
								// earlier search are not left in it.
								loadListView(false);
								initialize();
								
								// If there are no saved Hue gateways, initialize sets the plain
								// adapter with the placeholder row. That adapter and its lists are
								// replaced with empty ones that can hold dividers.
								if(!(GenericListAdapter2.class.isInstance(adapter))) {
									gatewayString      = new ArrayList<String>();
									gatewayTypeString  = new ArrayList<String>();
									gatewaySubString   = new ArrayList<String>();
									sectionDividerPos  = new ArrayList<Integer>();
									
									// Generic List adapter
									adapter = new GenericListAdapter2(UserDefinedGateways.this, gatewayString, gatewaySubString, sectionDividerPos);
									listView.setAdapter(adapter);
									
								}
			                    
								// Example: with two saved gateways the header goes at position 2
								// and the bridges at 3 and 4. With none, the header is at 0 and
								// the bridges start at 1.
								int index = gatewayString.size();
								
				                // Add Session Row
		                   		gatewayString.add("Auto Discovered");	
		                   		gatewaySubString.add(null);
		  						sectionDividerPos.add(index);
 								gatewayTypeString.add("");
		                   		
		                   		index++;

		                   		for(AccessPoint wrapper : accessPointList) {
									
									String gateWayName = wrapper.getBridgeId();
			                   		String deviceIp = wrapper.getIpAddress();

			                   		// Each bridge row is titled "Philips Hue", and the click
			                   		// handler makes a unique name from that title.
			                   		gatewayString.add("Philips Hue");
			                   		gatewaySubString.add(String.format("Address: %s\nID: %s", deviceIp, gateWayName));
									gatewayTypeString.add("Philips Hue");
									
				                	// Stored by list position so a tap on this row saves the
				                	// bridge, with its ID and address, as a new gateway.
				                	DiscoveredDevice accessPoint = new DiscoveredDevice("Philips Hue", "Philips Hue", gateWayName, deviceIp);
									
				                	discoveredGatewaysMap.put(index, accessPoint);
									
				                	index++;
								}
		                		
		                		((GenericListAdapter2)adapter).updateData(gatewayString, gatewaySubString, sectionDividerPos);
		                		adapter.notifyDataSetChanged();
							}
						}
					});					
				}
			}
			
			@Override
			public void onAuthenticationRequired(final AccessPoint accessPoint) {
			}
			
			@Override
			public void onBridgeConnected(com.hue.sdk.model.Bridge nbridge, String gatewayName){
            }

			

			@Override
			public void onConnectionLost(AccessPoint arg0) {
			} 

			@Override
			public void onConnectionResumed(com.hue.sdk.model.Bridge bridge) {}

			@Override
			public void onError(int code, final String message) {
				
				Log.e(LOG_TAG, "on Error Called : " + code + ":" + message);
				// Every code is logged above. Code 22 only logs a further line; 1158 and 1 close
				// the progress dialog; 46 and 1157 close it and show the SDK message in an error
				// dialog on the UI thread; any other code is only logged.
				if (code == 22) {
					Log.w(LOG_TAG, "On No Connection");

				} else if (code == 1158) {
					PHWizardAlertDialog.getInstance().closeProgressDialog();

				} else if (code == 1) {
						PHWizardAlertDialog.getInstance().closeProgressDialog();
						
						
				} else if (code == 46) {
					Log.w(LOG_TAG, "Bridge Not Responding . . . ");
					PHWizardAlertDialog.getInstance().closeProgressDialog();					
					runOnUiThread(new Runnable() {
						public void run() {
							PHWizardAlertDialog.showErrorDialog(UserDefinedGateways.this, message , R.string.btn_ok);
						}
					});
				}  else if (code == 1157) {
					PHWizardAlertDialog.getInstance().closeProgressDialog();
					runOnUiThread(new Runnable() {
						public void run() {
							PHWizardAlertDialog.showErrorDialog(UserDefinedGateways.this, message, R.string.btn_ok);
						}
					});
				}
			}

			@Override
			public void onParsingErrors(List<ParsingError> parsingErrorsList) {}

			@Override
			public void onCacheUpdated(List<Integer> arg0, com.hue.sdk.model.Bridge arg1) {
			}
			
			

		};
}
