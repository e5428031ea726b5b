/*
 * Edits one gateway on an expandable list: the first groups are the gateway's protocols, with one
 * row per channel listing its linked devices, and later groups hold configuration rows (name,
 * address, port, credentials, network protocol, HTTP method, Wake-on-LAN). Editable rows write
 * through a TextWatcher into static fields, so the edit in progress survives list rebuilds,
 * rotation and relaunches of this screen. Tapping a channel row first stores the gateway with
 * gwUIDataManager.assignDevicetoGateway and then opens SelectedDeviceList. Leaving the screen
 * saves through saveGateway, writes devices.xml and the gateway list, clears the static fields and
 * configures serial channels on worker threads. Two categories add outside flows: an OAuth
 * broadcast receiver that updates the authorize button, and a Hue SDK listener that saves the
 * paired bridge and relaunches this screen with back navigation disabled.
 */
package com.lanrozo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.hue.sdk.api.core.AccessPoint;
import com.hue.sdk.api.core.HueSdk;
import com.hue.sdk.api.core.HueSdkListener;
import com.hue.sdk.api.core.HueSearch;
import com.hue.sdk.model.Bridge;
import com.hue.sdk.model.ParsingError;
import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.SerialMetaData;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.network.OAuthGateway;
import com.lanrozo.gateways.philips.PHPushlinkActivity;
import com.lanrozo.gateways.philips.PHWizardAlertDialog;
import com.lanrozo.oauth.OAuthClient;
import com.lanrozo.utils.CustomScrollListener;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edit state is split between static fields, which outlive any one instance and are cleared after
 * a save on pause or after a delete, and instance fields, which are rebuilt by loadListView and
 * fillListContent.
 */
public class AddNewGateway extends IruleActivity {
	/**
	 * Row strings per group, kept parallel to gatewayProtocols: child.get(i) holds the rows shown
	 * under header gatewayProtocols.get(i).
	 */
	ArrayList<ArrayList<String>> child;
	ExpandableListAdapter mAdapter;
	/**
	 * Name as typed; null until fillListContent seeds it from gatewayName or from a generated
	 * name, and reset to null after a save on pause or a delete.
	 */
	static String localGWName = null;
	/**
	 * Address typed by the user; getUpdatedIPAddress prefers it over ipAddress when both are set.
	 */
	static String localipAddress = null; 
	static String httpUserName = null;
	static String httpPassword = null;
	/**
	 * Copies of the credentials in which an empty string has been turned into null just before
	 * they are passed to assignDevicetoGateway.
	 */
	static String httpUserNameToBeSaved = null;
	static String httpPasswordToBeSaved = null;
	static String httpHeaders = null;
	static String macAddress = null;
    static String serialNumber = null;
    static Map<Integer, Map<String,String>> serialPorts = null;
	/**
	 * Address taken from the stored details, from Utility.getDefaultGatewayIp for a new gateway,
	 * or from a paired Hue bridge.
	 */
	static String ipAddress;
	/**
	 * HTTP method; shown as "Get" when null, and set to upper-case "GET", "POST" or "PUT" by the
	 * radio buttons, which compare it ignoring case.
	 */
	static String protocol;
	/**
	 * Zero means no port chosen; fillListContent then fills it from the stored details or from a
	 * category default.
	 */
	static int localPort = 0;
	static String networkProtocol;
	static boolean enableWOL = false;
	/**
	 * Set when the Wake-on-LAN toggle flips so that the next fillListContent keeps the toggled
	 * enableWOL instead of reloading it from the stored details; that fill resets it.
	 */
	static boolean wolChanged = false;
	/**
	 * Delay shown with the MAC row; every reset puts it back to 10.
	 */
	static int wolDelay = 10;
	/**
	 * Name of the stored gateway being edited, or null for a new one, in which case a generated
	 * name is used; it also takes localGWName after a save and before Hue pairing.
	 */
	public static  String gatewayName;
	private static String defaultGatewayNameValue;
	private static Bitmap bitmap = null;
	private static BitmapDrawable bitmapDrawable;
	GWDetails gwDetails;
	ArrayList<String> gatewayProtocols;
	ArrayList<String> listOfGateways;
	LinearLayout expandaableViewWrapperLayout;
	ExpandableListView listView;
	/**
	 * Tablet layouts use fixed widths of 137 and 366; phone layouts scale them to the screen width
	 * in loadListView.
	 */
	int labelWidth;
	int valueWidth;
    int width;
	int height;
	/**
	 * Set once a channel tap has stored the gateway; it lifts the duplicate-name block and makes
	 * fillListContent adopt localGWName as gatewayName.
	 */
	boolean gatewaySaved;
	/**
	 * Name under which the gateway is currently stored, passed as the previous name next to the
	 * current one in each assignDevicetoGateway call.
	 */
	String oldGatewayName;
	boolean isenableWOLChanged = false;
	boolean isPhone = false;
	
	boolean isNetworkOrHttp = false;
	/**
	 * When set, onPause skips saving because the gateway was just deleted.
	 */
	boolean deleteThisGateway = false;
	/**
	 * When set, onPause skips saving because a channel tap already stored the gateway before
	 * opening SelectedDeviceList.
	 */
	boolean assignDeviceClicked = false;
	/**
	 * Makes onPause map the category back to its family name after a back press.
	 */
	private boolean isBackPressed = false;
    private static final String LOG_TAG = "ADD_NEW_GATEWAY";
    
    GatewayUIDataManager gwUIDataManager;
    
    /**
     * Lets the fallback search in onError run once; a second failure of the same kind shows the
     * error dialog.
     */
    boolean lastHueSearchWasIPScan = false;
    HueSdk phHueSDK;

    // Set from the DISABLE_BACK extra; blocks back navigation on this screen
    boolean shouldDisableBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the base class asks for an app reload, the method stops here and no layout is
        // loaded.
        boolean shouldReload = super.shouldReloadApp(this);
        if (shouldReload) {
            return;
        }

        loadListView(false);

        if(gatewayName!=null){
            getSupportActionBar().setTitle(gatewayName);
        }

        // The extra is set by the relaunch in onBridgeConnected, which starts this screen on a new
        // task where there is nothing to go back to.
        shouldDisableBack = getIntent().getBooleanExtra("DISABLE_BACK", false);
        if(shouldDisableBack) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // The receiver is registered only for this category, and onDestroy unregisters it under
        // the same check.
        if ("Honeywell TCC".equals(UserDefinedGateways.gatewayCategory)) {
            Utility.registerLocalBroadcast(this, oAuthBroadcastReceiver, "OAUTH_GATEWAY_BROADCAST");
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Clearing these flags lets onPause save again after the user returns, for example from
		// SelectedDeviceList.
		deleteThisGateway = false;
		assignDeviceClicked = false;
		isBackPressed = false;
		// Rebuilding the list shows devices that were assigned on another screen.
		fillListContent();
		if (UserDefinedGateways.gatewayCategory.equals("Honeywell TCC")) {
			// For the OAuth category the gateway is stored on every resume under localGWName.
			saveGateway(localGWName);
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 // The layout is inflated again because the screen size, and with it the phone or tablet
		 // choice and the row widths, may have changed.
		 loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	// Picks the tablet or phone layout by screen diagonal and fills the expandable list.
	private void loadListView(boolean refresh) {
		
		Utility.preventLock(this);
		// Tablet widths; the phone branch below replaces them.
		labelWidth = 137;
		valueWidth = 366;
		
		DisplayMetrics metrics =new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical size is pixels divided by dots per inch on each axis, and the diagonal follows
        // from Pythagoras; 1080 x 1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a
        // diagonal of about 5.24, so the phone layout is used.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        
        if (diagonalInches >= 7.3) {
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandaableViewWrapperLayout = (LinearLayout)findViewById(R.id.expandableviewwrapperlayout);
		} else {
			setContentView(R.layout.expandablelistviewphone);
			// On a 1080-pixel-wide phone this gives a label width of 360 and a value width of 648.
			labelWidth = width/3;
			valueWidth = (width * 6)/10;
			isPhone = true;
			listView = (ExpandableListView)findViewById(R.id.listphone);
			expandaableViewWrapperLayout = (LinearLayout)findViewById(R.id.expandableviewwrapperlayoutphone);
		}
		listView.setOnScrollListener(new CustomScrollListener(this));
		TextView imageHeaderTextView =  (TextView)findViewById(R.id.imageHeaderTextView);
		imageHeaderTextView.setVisibility(View.VISIBLE);
		ImageView mediaImageView = (ImageView) findViewById(R.id.imageView);
		mediaImageView.setVisibility(View.VISIBLE);
		// A resource id of zero or less hides both the header image and its caption.
		int resId = GlobalApplication.gatewayManager.getGatewayImageResourceId(UserDefinedGateways.gatewayCategory);
		if(resId > 0){
			if(UserDefinedGateways.gatewayCategory!=null){
				imageHeaderTextView.setText(UserDefinedGateways.gatewayCategory);
			}
			else {
				imageHeaderTextView.setVisibility(View.GONE);
			}
			mediaImageView.setImageResource(resId);	
		} else{
			imageHeaderTextView.setVisibility(View.GONE);
			mediaImageView.setVisibility(View.GONE);
		}
		// Any exception while building the rows is logged and the screen closes instead of showing
		// a partial list.
		try{
	        fillListContent();
		}catch (Exception exception) {
			Log.i(LOG_TAG, "Unable to display the view", exception);
			finish();
		}
	}

	// Method used to populate the list with gateway and device details
	private void fillListContent() {
		// On the first fill for a stored gateway the typed name and the stored name both start
		// from gatewayName.
		if (gatewayName != null && localGWName == null) {
			localGWName = gatewayName;
			oldGatewayName = gatewayName;
		}
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		child = new ArrayList<ArrayList<String>>();
		gatewayProtocols = new ArrayList<String>();
        String protocolName;
		// Names of the gateways in this category, used by the duplicate-name checks.
		listOfGateways = gwUIDataManager.getGateways(UserDefinedGateways.gatewayCategory);
		// With metadata there is one group per protocol and one row per channel; without it there
		// is one group named after the category with a single row.
		GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory, gatewayName);
        if(gwMetaData != null) {
            for (int i = 0 ; i < gwMetaData.getProtocols().size(); i++) {
                protocolName = gwMetaData.getProtocols().get(i).toString();
                gatewayProtocols.add(protocolName);
            }

            // setting the values to list
            if (gatewayProtocols != null) {
                ArrayList<String> childName = null;
                int count = 1;
                for (int i = 0 ; i < gatewayProtocols.size(); i++) {
                    childName = new ArrayList<String>();
                    count = 1;
                    protocolName = gatewayProtocols.get(i).toString();
                    int channelCount = gwMetaData.getChannelsForProtocol(protocolName);
                    for (int j = 0 ; j < channelCount; j++) {
                        // Rows start as a "Channel n - " prefix with n counting from 1; the device
                        // loop below appends the names.
                        childName.add("Channel " + count + " - ");
                        count++;
                    }
                    child.add(childName);
                }
            }
        }else {

            // Without metadata the category name doubles as the output type, so only devices whose
            // output type equals the category match.
            protocolName = UserDefinedGateways.gatewayCategory;
            gatewayProtocols.add(protocolName);

            ArrayList<String> childName = new ArrayList<String>();
            childName.add("Devices - ");
            child.add(childName);
        }

		
		// After a channel tap has saved the gateway, the typed name becomes gatewayName so devices
		// are looked up under the name they were saved with.
		if((gatewayName != null) || gatewaySaved) {
			if(gatewaySaved)
				gatewayName = localGWName;
		}
		Devices devices;
		
		// May be null when there is no device data, in which case every row shows the placeholder
		// text.
		devices = (Devices) GlobalApplication.dataManager
				.getDataObjectModelById(null, Devices.class,
						"devices.xml");

		// A device matches when it is linked and its gateway type, gateway name and output type
		// equal this category, gatewayName and the group header, ignoring case.
		for (String outputType : gatewayProtocols) {
			ArrayList<String> childName = child.get(gatewayProtocols.indexOf(outputType));
			for (int i = 0; i < childName.size(); i++) {
				String response = childName.get(i);
				List<Device> devicesInCurrentChannel = new ArrayList<Device>();
				if (devices != null) {
					for (Device device : devices.getDevice()) {
						Path devicePath = device.getPath();
						if (devicePath.isLinked()
								&& devicePath.getGatewayType()
										.equalsIgnoreCase(
												UserDefinedGateways.gatewayCategory)
								&& devicePath.getGatewayName()
										.equalsIgnoreCase(gatewayName)
								&& devicePath.getOutputType().equalsIgnoreCase(
										outputType)) {
							// A single-row group takes every match; in a multi-row group row index
							// i takes devices on output channel i + 1, so "Channel 2 - " lists the
							// channel-2 devices.
							if (childName.size() == 1) {
								devicesInCurrentChannel.add(device);
							} else {
								if (devicePath.getOutputChannel().intValue() == (i + 1)) {
									devicesInCurrentChannel.add(device);
								}
							}
						}
					}
				}

				// Names are joined with ", ", giving rows such as "Channel 2 - TV, Amp".
				if (devicesInCurrentChannel.size() > 0) {
					for (int j = 0; j < devicesInCurrentChannel.size(); j++) {
						Device device = devicesInCurrentChannel.get(j);
						if (j != 0) {
							response += ", ";
						}
						response += device.getName();
					}
				} else {
					response += "No Devices, tap to assign";
				}
				childName.set(i, response);
			}
			
			// The stored details are fetched again for each protocol group, and each fetch
			// overwrites the static fields with the stored values.
			gwDetails = gwUIDataManager.getGatewayDetails(
					UserDefinedGateways.gatewayCategory, gatewayName);
			if (gwDetails != null) {
				macAddress = gwDetails.getGatewayMacAddress();
				wolDelay = gwDetails.getWOLDelay();
				protocol = gwDetails.getGatewayHttpType();
				networkProtocol = gwDetails.getGatewayNetworkProtocol();
				serialNumber = gwDetails.getGatewaySerialNumber();
                httpHeaders = gwDetails.getHeaders();
                serialPorts = gwDetails.getSerialPorts();

				// This category keeps its two keys in the key fields, but the screen edits them
				// through the username and password fields.
				if( gwDetails.getGatewayType().equals("HAI") ){
					httpUserName = gwDetails.getKey1();
					httpPassword =   gwDetails.getKey2();
				}
				else{
					httpUserName = gwDetails.getGatewayUser();
					httpPassword = gwDetails.getGatewayUserPassword();
				}
				// Keeps a value the user just toggled; otherwise the stored Wake-on-LAN setting is
				// loaded.
				if (!wolChanged)
					enableWOL = gwDetails.isWOLEnabled();
				else
					wolChanged = false;
			}
		}

		// The configuration group follows the channel groups; its row order (0 name, 1 address, 2
		// port, 3 user or key 1, 4 password or key 2) must match the indexes used by the
		// TextWatcher and getChildView.
		gatewayProtocols.add(ResourceStrings.getAddGatewayHeaderGatewayConfig());
		ArrayList<String> gwConfigValue = new ArrayList<String>();

		// Name order of preference: typed name, then stored name, then a new name generated by the
		// data manager.
		if (gatewayName != null) {
			if (localGWName != null) {
				gwConfigValue.add(localGWName);
			}
			else {
				gwConfigValue.add(gatewayName);
			}
		} else {
			if (localGWName != null) {
				gwConfigValue.add(localGWName);
			} else {
				defaultGatewayNameValue = gwUIDataManager.getNewGatewayName();
				localGWName = defaultGatewayNameValue;
				// oldGatewayName only follows the generated name when it was already set.
				if (oldGatewayName != null)
					oldGatewayName = localGWName;
				gwConfigValue.add(defaultGatewayNameValue);
			}
		}
		// Two categories get no address row; for the others a stored gateway shows the typed
		// address or else the stored one, and a new gateway shows the typed address or the
		// device's default gateway address.
		if (!UserDefinedGateways.gatewayCategory.contains("Nest") && !UserDefinedGateways.gatewayCategory.contains("Honeywell TCC")) {
		    if (gwDetails != null) {
		    	if(localipAddress != null)
		    		gwConfigValue.add(localipAddress);
		    	else {
			    	if (gwDetails.getGatewayAddress() != null) {
			    		ipAddress = gwDetails.getGatewayAddress();
			    		gwConfigValue.add(gwDetails.getGatewayAddress());
			    	}
		    	}
		    } else {
                // New gateways of this category get no address row at all.
                if (!UserDefinedGateways.gatewayCategory.equals("Embedded IR")) {
                    if (localipAddress != null) {
                        gwConfigValue.add(localipAddress);
                    } else {
                        ipAddress = Utility.getDefaultGatewayIp();
                        gwConfigValue.add(ipAddress);
                    }
                }

            }
		}

		// These categories show the port at row 2, then username and password (or keys) at rows 3
		// and 4.
		if(UserDefinedGateways.gatewayCategory.contains("HTTP") || UserDefinedGateways.gatewayCategory.contains("Network") || UserDefinedGateways.gatewayCategory.contains("HAI") || UserDefinedGateways.gatewayCategory.contains("Kramer Via")){
			if (gwDetails != null) {
				
				// Port order of preference: typed, stored and nonzero, then a category default;
				// network gateways keep 0 as their default.
				if(localPort != 0)
					gwConfigValue.add( "" + localPort);
				else {
					if (gwDetails.getGatewayPort() != 0) {
						gwConfigValue.add( "" + gwDetails.getGatewayPort());
						localPort = gwDetails.getGatewayPort();
					} else {
						if(UserDefinedGateways.gatewayCategory.contains("Network"))
                            localPort = 0;
                        else if(UserDefinedGateways.gatewayCategory.contains("HAI"))
	                        localPort = Integer.valueOf(ResourceStrings.getHAIGatewayPort());
                        else
	                		localPort = Integer.valueOf(ResourceStrings.getDefaultGatewayPort());
	                	gwConfigValue.add( "" + localPort);
					}
				}
			} else {
				if(localPort != 0)
					gwConfigValue.add( "" + localPort);
				else{
					if(UserDefinedGateways.gatewayCategory.contains("Network"))
                        localPort = 0;
                    else if(UserDefinedGateways.gatewayCategory.contains("HAI"))
	                    localPort = Integer.valueOf(ResourceStrings.getHAIGatewayPort());
                    else if(UserDefinedGateways.gatewayCategory.contains("Kramer Via"))
	                	localPort = Integer.valueOf(ResourceStrings.getVIAGatewayPort());
					else
                        localPort = Integer.valueOf(ResourceStrings.getDefaultGatewayPort());
					gwConfigValue.add( "" + localPort);
				}
			}
			// Missing credentials are shown as empty fields rather than null.
			if (httpUserName == null) 
				httpUserName = "";
			if (httpPassword == null)
				httpPassword = "";
			gwConfigValue.add(httpUserName);
			gwConfigValue.add(httpPassword);
		} else if(UserDefinedGateways.gatewayCategory.contains("Nest")){
			if(httpUserName == null)
				httpUserName = "";
			if(httpPassword == null)
				httpPassword = "";
			gwConfigValue.add(httpUserName);
			gwConfigValue.add(httpPassword);
			if(serialNumber == null)
				serialNumber = "";
			gwConfigValue.add(serialNumber);
			if (gwDetails != null){
				ipAddress = gwDetails.getGatewayAddress();
				localPort = gwDetails.getGatewayPort();
			}
		}else if (UserDefinedGateways.gatewayCategory.contains("Honeywell TCC")){
			// Placeholder for row 1, which getChildView turns into the authorize button.
			gwConfigValue.add("");
		}else if ("Philips Hue".equals(UserDefinedGateways.gatewayCategory)){
			// Placeholders for rows 2 and 3, which getChildView turns into the pairing status and
			// the pair button; row 1 is the address.
			gwConfigValue.add("");
			gwConfigValue.add("");
		}else if(UserDefinedGateways.gatewayCategory.equals("OLP-201") || UserDefinedGateways.gatewayCategory.equals("FC-28")){
			if(localPort != 0) {
                gwConfigValue.add( String.valueOf(localPort) );
			}else if(gwDetails != null && gwDetails.getGatewayPort() != 0) {
                gwConfigValue.add(String.valueOf(gwDetails.getGatewayPort()));
                localPort = gwDetails.getGatewayPort();
            }else{
                if (UserDefinedGateways.gatewayCategory.equals("OLP-201")) {
                    gwConfigValue.add(String.valueOf(5000));
                }else if(UserDefinedGateways.gatewayCategory.equals("FC-28")){

                    gwConfigValue.add(String.valueOf(5000));
                }
            }
		}
		child.add(gwConfigValue);
		
		// Network gateways get a TCP/UDP group, defaulting to TCP.
		if (UserDefinedGateways.gatewayCategory.contains("Network") ) {
			gatewayProtocols.add(ResourceStrings.getAddGatewayLabelProtocol());
			ArrayList<String> protocolValue = new ArrayList<String>();
			if(networkProtocol == null)
				networkProtocol = "TCP";
			protocolValue.add(networkProtocol);
			child.add(protocolValue);  
		}
		
		// HTTP gateways get a method group, defaulting to "Get".
		if (UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getHttpGatewayName())) {  			
			gatewayProtocols.add(ResourceStrings.getAddGatewayLabelHttpMethod());
			ArrayList<String> httpMethodValue = new ArrayList<String>();
			if (protocol == null) 
				protocol = "Get";
			httpMethodValue.add(protocol);
			child.add(httpMethodValue);
			
			isNetworkOrHttp = true;
		}
		
		// Row 0 is the toggle; the MAC address and delay rows exist only while Wake-on-LAN is
		// enabled, and the MAC falls back to a default string.
		if (UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getNetworkGatewayName())
				|| UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getHttpGatewayName())) {  			
			gatewayProtocols.add(ResourceStrings.getAddGatewayHeaderWol());
			ArrayList<String> wolEnabled = new ArrayList<String>();
			wolEnabled.add(ResourceStrings.getAddGatewayLabelEnableWol());
            if(enableWOL) {

                if(macAddress == null)
                    macAddress = ResourceStrings.getDefaultMacAddress();
                wolEnabled.add(macAddress);
                wolEnabled.add("" + wolDelay);
            }
			child.add(wolEnabled);
			
			isNetworkOrHttp = true;
		}

		// Each rebuild makes a new adapter over the freshly built child and gatewayProtocols
		// lists.
		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);

		// no group indicator
		listView.setGroupIndicator(null);
		listView.setFastScrollEnabled(true);
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Records the name the gateway is currently stored under before the save below.
				if(gatewayName == null)
					oldGatewayName = localGWName;
				else
					oldGatewayName = gatewayName;

				String currentIp = getUpdatedIPAddress();

				// A name already used by another gateway, or an address the hardware lock rejects,
				// blocks the tap with an alert.
				if (isNameAlreadyUsed(listOfGateways, localGWName, gatewayName) && !gatewaySaved) {
					displayAlert(ResourceStrings.getAddGatewayDuplicateNameTitle(), ResourceStrings.getAddGatewayDuplicateName());
				} else if (Utility.isHardwareLocked(UserDefinedGateways.gatewayCategory, currentIp)) {
					displayAlert(ResourceStrings.getHardwareLockAlertTitle(), ResourceStrings.getHardwareLockAlertMessage());
				} else {
					// Taps in the last group do nothing; taps in any other group store the gateway
					// and open device selection.
					if (groupPosition != gatewayProtocols.size() - 1) {

						// The gateway is stored before leaving so SelectedDeviceList can find it;
						// this call passes null as the MAC address, unlike saveGateway.
						gatewaySaved = true;
						// Empty credentials are saved as null.
						if (httpUserName != null && httpUserName.equalsIgnoreCase("")) {
							httpUserNameToBeSaved = null;
						} else {
							httpUserNameToBeSaved = httpUserName;
                        }
						if (httpPassword != null && httpPassword.equalsIgnoreCase("")) {
							httpPasswordToBeSaved = null;
						} else {
							httpPasswordToBeSaved = httpPassword;
                        }
						gwUIDataManager.assignDevicetoGateway(0L,
								UserDefinedGateways.gatewayCategory, oldGatewayName,
								localGWName, currentIp, httpUserNameToBeSaved, httpPasswordToBeSaved,
								null, protocol, localPort, 0, enableWOL, wolDelay, networkProtocol, null, serialNumber, httpHeaders, serialPorts);
						// From now on the gateway is stored under the typed name.
						oldGatewayName = localGWName;

						// Channel numbers are 1-based, matching the "Channel n" rows; the group
						// header is passed on as the protocol name.
						SelectedDeviceList.channelNumber = childPosition + 1;
						SelectedDeviceList.protocolName = gatewayProtocols.get(groupPosition);
						// Stops onPause from saving again while device selection is open.
						assignDeviceClicked = true;
						Intent intent = new Intent(AddNewGateway.this,
								SelectedDeviceList.class);
						AddNewGateway.this.startActivity(intent);
					}
				}

				return true; // consume the click
			}
		});
	}

    /**
     * Case-insensitive check that ignores the entry equal to oldName, so a gateway is not its own
     * duplicate: with ["Den", "Office"], newName "office" and oldName "Den" it returns true, while
     * newName "den" returns false.
     */
    public static boolean isNameAlreadyUsed(ArrayList<String> listOfGateways, String newName, String oldName) {
        boolean nameAlreadyUsed = false;

        for (String currentGatewayName : listOfGateways) {
            if (oldName != null && currentGatewayName.equalsIgnoreCase(oldName)) continue;

            if (currentGatewayName.equalsIgnoreCase(newName)) {
                nameAlreadyUsed = true;
                break;
            }
        }

        return nameAlreadyUsed;
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate and in getChildView.
        if (UserDefinedGateways.gatewayCategory.equals("Honeywell TCC")) {
            Utility.unregisterLocalBroadcast(this, oAuthBroadcastReceiver);
        }
        if (phHueSDK != null) {
            phHueSDK.getNotificationManager().unregister(phHueListener);
        }

        super.onDestroy();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete item is hidden by default in the menu the base class builds and is shown on
		// this screen.
		super.onCreateOptionsMenu(menu);
		MenuItem mi = menu.findItem(R.id.action_delete_gateway);
		mi.setVisible(true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Delete asks for confirmation first; any other item goes through the same duplicate-name
		// and hardware-lock checks as a channel tap before the base class handles it.
		if (item.getItemId() == R.id.action_delete_gateway) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(GlobalApplication.getAppResources().getString(R.string.action_delete_gateway));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(ResourceStrings.getDeleteGatewayMsg());
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				 	// Deletes under the stored name when there is one, otherwise under the typed
				 	// name, then writes devices and gateways to storage.
				 	gwUIDataManager.deleteGateway(UserDefinedGateways.gatewayCategory, (gatewayName != null) ? gatewayName : localGWName);
					GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
					GlobalApplication.gatewayManager.saveGateways();
					// Clears every edit field so the next time this screen opens it starts blank.
					gatewayName = null;
					localGWName = null;
					localipAddress = null; 
					httpUserName = null;
					httpPassword = null;
					httpUserNameToBeSaved = null;
					httpPasswordToBeSaved = null;
					macAddress = null;
					ipAddress = null;
					localPort = 0;
					enableWOL = false;
					wolChanged = false;
					wolDelay = 10;
					gatewaySaved = false;
					oldGatewayName = null;
					isenableWOLChanged = false;
					isPhone = false;
					protocol = null;
					networkProtocol = null;
					serialNumber = null;
                    httpHeaders = null;
                    serialPorts = null;

					// Stops onPause from saving the gateway that was just deleted.
					deleteThisGateway = true;
					
					// Maps a model category back to its family name for the screen shown next.
					if(Gateways.isGlobalCache(UserDefinedGateways.gatewayCategory))
						UserDefinedGateways.gatewayCategory = "ON-Link";
					else if(Gateways.isFCGateway(UserDefinedGateways.gatewayCategory))
                        UserDefinedGateways.gatewayCategory = "ON-Link Pro";
					else if(Gateways.isHTDGateway(UserDefinedGateways.gatewayCategory))
						UserDefinedGateways.gatewayCategory = "HTD Gateways";

                    // The analytics event is only logged when the Fabric SDK has been initialized.
                    if(Fabric.isInitialized()) {
                        Answers.getInstance().logCustom(new CustomEvent("GatewayDeleted"));
                    }

					// Access is revoked only when the client reports authorization; a failure is
					// logged and the screen still closes.
					if (UserDefinedGateways.gatewayCategory.equals("Honeywell TCC") && oAuthGateway != null && oAuthClient != null) {
						try {
							if (oAuthClient.isAuthorized()) {
								oAuthGateway.onClickRevokeAccess();
								Utility.unregisterLocalBroadcast(AddNewGateway.this, oAuthBroadcastReceiver);
							}
						} catch (Exception e) {
                            Log.v(LOG_TAG, "Unable to revoke access");
						}
					}

					// With back disabled this screen sits on a fresh task, so the gateway list is
					// started explicitly before finishing.
					if(shouldDisableBack){
					  Intent intent = new Intent(AddNewGateway.this, GatewayListMain.class);
					  startActivity(intent);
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
		} else {
			
			// Returning true keeps the screen open and shows the alert instead of passing the item
			// on.
			String currentGatewayName = (localGWName != null) ? localGWName : gatewayName;
			if (isNameAlreadyUsed(listOfGateways, currentGatewayName, gatewayName) && !gatewaySaved) {
				displayAlert(ResourceStrings.getAddGatewayDuplicateNameTitle(), ResourceStrings.getAddGatewayDuplicateName());
				return true;
			}

			if (Utility.isHardwareLocked(UserDefinedGateways.gatewayCategory, getUpdatedIPAddress())) {
				displayAlert(ResourceStrings.getHardwareLockAlertTitle(), ResourceStrings.getHardwareLockAlertMessage());
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes devices and gateways to storage, clears the name, address, port and Wake-on-LAN
	 * fields, and closes the screen; called after a delete from displayAlertForDelete.
	 */
	final void goBackToPreviousList() {
		GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
		GlobalApplication.gatewayManager.saveGateways();
    	localGWName = null;
    	localipAddress = null; 
    	localPort = 0;
		ipAddress = null;
		wolDelay = 10;
		enableWOL = false;
		macAddress = null;
		finish();
	}

    @Override
	public void onPause() {
         super.onPause();

        // The empty branches skip saving after a delete or a channel tap, since both already
        // stored or removed the gateway.
        if (deleteThisGateway) {
        } else if (assignDeviceClicked) {
        } else {
            String currentGatewayName = (localGWName != null) ? localGWName : gatewayName;
            // A new gateway whose name matches a stored one and has not been saved is not written,
            // so the stored gateway is left as it is.
            if (listOfGateways.contains(currentGatewayName) && (gatewayName == null) && !gatewaySaved) {
            } else {
                // Saves, then reloads the details to configure the RS232 channels of gateways that
                // have metadata.
                saveGateway(currentGatewayName);
                gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, currentGatewayName);
                if(gwDetails != null){
                    GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory, currentGatewayName);
                    int channels;

                    if(gwMetaData != null){
                        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,
                                Devices.class,
                                "devices.xml");

                        channels = gwMetaData.getChannelsForProtocol("RS232");

                        // For each channel from 1 to n the first linked device on that RS232
                        // channel is taken; id stays 0 when none is found.
                        for(int i = 1 ; i <= channels; i++){
                            long id = 0;
                            if (devices != null){
                                for(Device device : devices.getDevice()){
                                    Path devicePath = device.getPath();
                                    if (devicePath.isLinked()
                                        && devicePath.getGatewayType().equalsIgnoreCase(UserDefinedGateways.gatewayCategory)
                                        && devicePath.getGatewayName().equalsIgnoreCase(currentGatewayName)
                                        && devicePath.getOutputType().equalsIgnoreCase("RS232")
                                        && devicePath.getOutputChannel().intValue() == i){
                                        id = device.getId();
                                        break;
                                    }
                                }
                            }

                            // Configuration runs on its own thread per channel only when the
                            // device has serial metadata; failures are only logged.
                            final DeviceMetaData deviceMetaData = DeviceDetails.getDeviceMetadata(id);
                            if(deviceMetaData != null){
                                final SerialMetaData serialMetaData = deviceMetaData.getSerialMetaData();
                                // Final copies let the thread use these values after onPause has
                                // cleared the fields below.
                                final GWDetails gwDetails = this.gwDetails;
                                final int channel = i;
                                if(serialMetaData != null) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                serialMetaData.configureGateway(gwDetails, channel);
                                            } catch (Exception e) {
                                                Log.i(LOG_TAG, "Unable to configure gateway for serial metadata", e);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }
                }

                // Clears the edit fields after saving so another gateway opened next starts fresh;
                // gatewayName is not cleared here.
                localGWName = null;
                oldGatewayName = null;
                localipAddress = null; 
                localPort = 0;
                wolDelay = 10;
                enableWOL = false;
                macAddress = null;
                ipAddress = null;
                bitmap = null;
                httpUserName = null;
                httpUserNameToBeSaved = null;
                httpPassword = null;
                httpPasswordToBeSaved =null;
                bitmapDrawable = null;
                protocol = null;
                networkProtocol = null;
                serialNumber = null;
                serialPorts = null;
            }

        }
        
        // After a back press the category is mapped back to its family name, as after a delete.
        if(isBackPressed){
	        if(Gateways.isGlobalCache(UserDefinedGateways.gatewayCategory))
				UserDefinedGateways.gatewayCategory = "ON-Link";
			else if(Gateways.isFCGateway(UserDefinedGateways.gatewayCategory))
                UserDefinedGateways.gatewayCategory = "ON-Link Pro";
			else if(Gateways.isHTDGateway(UserDefinedGateways.gatewayCategory))
				UserDefinedGateways.gatewayCategory = "HTD Gateways";
	        
        }
	}
	
	/**
	 * Stores the gateway under gatewayNameStr, with oldGatewayName as the previous name (or the
	 * same name when none is known), then writes devices and gateways to storage.
	 */
	final void saveGateway(String gatewayNameStr){
		
		// Typed address when set, otherwise the loaded address; it may be null.
		String updatedIpAddress = getUpdatedIPAddress();

		if(oldGatewayName == null)
			oldGatewayName = gatewayNameStr;
		
		// Empty credentials are saved as null; a null value stays null because
		// "".equalsIgnoreCase(null) is false.
		if("".equalsIgnoreCase(httpUserName)){
			httpUserNameToBeSaved = null;
		}else{
			httpUserNameToBeSaved = httpUserName;

        }
		
		if("".equalsIgnoreCase(httpPassword)){
			httpPasswordToBeSaved = null;
		}else{
			httpPasswordToBeSaved = httpPassword;
        }
		gwUIDataManager.assignDevicetoGateway(0L,
                UserDefinedGateways.gatewayCategory, oldGatewayName, gatewayNameStr,
                updatedIpAddress, httpUserNameToBeSaved,
                httpPasswordToBeSaved,
                macAddress, protocol, localPort, 0,
                enableWOL, wolDelay, networkProtocol, null, serialNumber, httpHeaders, serialPorts);
    	
    	GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
		GlobalApplication.gatewayManager.saveGateways();
	}

	
	@Override
	public void onBackPressed() {
		// With back disabled the press is ignored.
		if(shouldDisableBack){
			return;
		}else{
			// The flag is set before the checks, so it stays set even when an alert keeps the
			// screen open.
			isBackPressed = true;

			String currentGatewayName = (localGWName != null) ? localGWName : gatewayName;
			if (isNameAlreadyUsed(listOfGateways, currentGatewayName, gatewayName) && !gatewaySaved)
				displayAlert(ResourceStrings.getAddGatewayDuplicateNameTitle(), ResourceStrings.getAddGatewayDuplicateName());
			else if (Utility.isHardwareLocked(UserDefinedGateways.gatewayCategory, getUpdatedIPAddress())) 
				displayAlert(ResourceStrings.getHardwareLockAlertTitle(), ResourceStrings.getHardwareLockAlertMessage());
			else
				finish();
		}
	}

	/**
	 * Shows a one-button alert; used for the duplicate-name and hardware-lock blocks.
	 */
	void displayAlert(String title, String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes under the typed name on confirmation, then saves and closes through
	 * goBackToPreviousList.
	 */
	void displayAlertForDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getDeleteGatewayMsg());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			 	gwUIDataManager.deleteGateway(UserDefinedGateways.gatewayCategory, localGWName);
			 	dialog.dismiss();
				goBackToPreviousList();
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
	
	/**
	 * Typed address first, then the loaded address; null when neither is set.
	 */
	final String getUpdatedIPAddress(){
		String updatedIPAddress;
		
		if(localipAddress != null)
			updatedIPAddress = localipAddress;
		else
			updatedIPAddress = ipAddress;
		
		return updatedIPAddress;
	}

    /**
     * Receives the outcome of the authorize or revoke request started from the button in
     * getChildView; each extra is read separately, so one broadcast may carry both.
     */
    BroadcastReceiver oAuthBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-enables the button its click handler disabled, whatever the outcome.
            oAuthButton.setEnabled(true);

            String authStatus = intent.getStringExtra("Authorize");
            if ("Success".equals(authStatus)) {
                Toast.makeText(context,
                        "Device authenticated successfully", Toast.LENGTH_SHORT)
                        .show();
                // The label also decides the next action, because the click handler compares it
                // with "Authorize".
                oAuthButton.setText("Revoke Access");
            } else if ("Failed".equals(authStatus)) {
                Toast.makeText(context, "Unable to authenticate",
                        Toast.LENGTH_SHORT).show();
            }

            String revokeStatus = intent.getStringExtra("Revoke");
            if ("Success".equals(revokeStatus)) {
                oAuthButton.setText("Authorize");
                Toast.makeText(context, "Device access has been revoked",
                        Toast.LENGTH_SHORT).show();
            } else if ("Failed".equals(revokeStatus)) {
                Toast.makeText(context, "Unable to revoke access",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

	Button oAuthButton;
	OAuthGateway oAuthGateway;
	OAuthClient oAuthClient;

    /**
     * Hue SDK callbacks; the listener is registered when the pair-button row is built and
     * unregistered in onDestroy.
     */
    private HueSdkListener phHueListener = new HueSdkListener() {
        @Override
        public void onAccessPointsFound(List<AccessPoint> accessPoints) {
            Log.w(LOG_TAG, "Access Points Found. " + accessPoints.size());
            PHWizardAlertDialog.getInstance().closeProgressDialog();
        }

        @Override
        public void onAuthenticationRequired(AccessPoint accessPoint) {
            Log.w(LOG_TAG, "Authentication Required.");
            // Remembers the access point and opens the push-link screen to finish authentication.
            phHueSDK.setAccessPoint(accessPoint);
            Intent startPushLink = new Intent(AddNewGateway.this, PHPushlinkActivity.class);
            startActivity(startPushLink);
        }

        @Override
        public void onBridgeConnected(Bridge bridge, String username) {
            phHueSDK.setSelectedBridge(bridge);
            // Starts a heartbeat on the bridge every 10000 ms and records the connection time
            // keyed by the bridge address.
            phHueSDK.enableHeartbeat(bridge, 10000L);
            phHueSDK.getLastConnectedTimes().put(bridge.getBridgeInfo().getNetworkInfo().getIpAddress(), System.currentTimeMillis());
            // The bridge address and the username it issued are kept as the gateway address and
            // user, so the save below stores them.
            ipAddress = bridge.getBridgeInfo().getNetworkInfo().getIpAddress();
            httpUserName = username;

            PHWizardAlertDialog.getInstance().closeProgressDialog();
            // gatewayName was set to the typed name when the pair button was tapped.
            saveGateway(gatewayName);

            // Restart this screen on a fresh task with back navigation disabled
            Intent intent = new Intent(AddNewGateway.this, AddNewGateway.class);
            // These flags replace the current task with a new instance of this screen; the
            // clear-task flag is only added from API level 11.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 11) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("DISABLE_BACK", true);
            startActivity(intent);
        }

        @Override
        public void onCacheUpdated(List<Integer> cacheTypes, Bridge bridge) {
            Log.w(LOG_TAG, "On Cache Updated");
        }

        @Override
        public void onConnectionLost(AccessPoint accessPoint) {
            Log.v(LOG_TAG, "onConnectionLost : " + accessPoint.getIpAddress());
            // Each access point is added to the disconnected list only once.
            if (!phHueSDK.getDisconnectedAccessPoints().contains(accessPoint)) {
                phHueSDK.getDisconnectedAccessPoints().add(accessPoint);
            }
        }

        @Override
        public void onConnectionResumed(Bridge bridge) {
            // Nothing is updated once the screen is finishing.
            if (AddNewGateway.this.isFinishing())
                return;

            Log.v(LOG_TAG, "onConnectionResumed" + bridge.getBridgeInfo().getNetworkInfo().getIpAddress());
            phHueSDK.getLastConnectedTimes().put(bridge.getBridgeInfo().getNetworkInfo().getIpAddress(), System.currentTimeMillis());
            // Drops disconnected entries whose address equals the resumed bridge's address.
            for (int i = 0; i < phHueSDK.getDisconnectedAccessPoints().size(); i++) {
                if (((AccessPoint) phHueSDK.getDisconnectedAccessPoints().get(i)).getIpAddress().equals(bridge.getBridgeInfo().getNetworkInfo().getIpAddress())) {
                    phHueSDK.getDisconnectedAccessPoints().remove(i);
                }
            }

        }

        @Override
        public void onError(int code, final String message) {
            Log.e(LOG_TAG, "on Error Called : " + code + ":" + message);

            // Codes are handled separately: one is only logged, two close the progress dialog, one
            // closes it and shows the error, and one retries the search once.
            if (code == 22) {
                Log.w(LOG_TAG, "On No Connection");
            } else if (code == 1 || code == 1158) {
                PHWizardAlertDialog.getInstance().closeProgressDialog();
            } else if (code == 46) {
                Log.w(LOG_TAG, "Bridge Not Responding . . . ");
                PHWizardAlertDialog.getInstance().closeProgressDialog();
                // The error dialog is shown through runOnUiThread.
                AddNewGateway.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PHWizardAlertDialog.showErrorDialog(AddNewGateway.this, message, R.string.btn_ok);
                    }
                });
            } else if (code == 1157) {
                // First failure falls back to an IP scan search; a second one is reported
                if (!lastHueSearchWasIPScan) {
                    // Starts another search through the SDK's search object and records it, so the
                    // next failure of this kind shows the error dialog instead.
                    phHueSDK = HueSdk.getInstance();
                    HueSearch sm = ((HueSearch) phHueSDK.getSearch((byte) 1));
                    sm.startSearch(false, false, true);
                    lastHueSearchWasIPScan = true;
                } else {

                    PHWizardAlertDialog.getInstance().closeProgressDialog();

                    AddNewGateway.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PHWizardAlertDialog.showErrorDialog(AddNewGateway.this, message, R.string.btn_ok);
                        }
                    });
                }
            }

        }

        @Override
        public void onParsingErrors(List<ParsingError> parsingErrorsList) {
            // Parsing errors are only logged.
            for (ParsingError parsingError : parsingErrorsList) {
                Log.e(LOG_TAG, "Parsing Error : " + parsingError.getMessage());
            }
        }
    };
	
	/**
	 * Views are built anew on each call and convertView is never reused; the widget fields keep
	 * the most recently built views, so the radio listeners and disableTcpOnBroadcast act on the
	 * last row created.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		ToggleButton toggleButton;
		EditText editText1, editText2, editText3, editText3a, editText3b, editText3c, editText4, editText5;
		TextView textView3, textView3a, textView3b, textView4, textView5;
		RadioButton radioButton, radioButton1, radioButton2;
		/**
		 * Builds the labelled row, switch, button and header views used below.
		 */
		private AdapterHelper helper;

		protected MyExpandableListAdapter(Context context){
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
		

		/**
		 * Builds the GET/POST/PUT row; each button starts checked when protocol equals its method
		 * ignoring case.
		 */
		public LinearLayout getGenericRadioView(){
			LayoutInflater inflater = (LayoutInflater) AddNewGateway.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.radiobuttonview, null);
			
            LinearLayout radioLinLayout = (LinearLayout) convertView.findViewById(R.id.radiolinlayout);
            
            RadioGroup rGroup = (RadioGroup)convertView.findViewById(R.id.radiogroup);
        	rGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rGroup.setPadding(Utility.dp2px(-16), 0, 0, 0);
            
            radioButton = (RadioButton)convertView.findViewById(R.id.radiobutton1);
            radioButton.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
            radioButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (protocol != null && protocol.equalsIgnoreCase("get"))
	        	radioButton.setChecked(true);
	        else 
	        	radioButton.setChecked(false);
            radioButton.setTextSize(18);
            radioButton.setText("Get");
			radioButton.setTextColor(Color.WHITE);
          
            radioButton1 = (RadioButton)convertView.findViewById(R.id.radiobutton2);
            radioButton1.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
            radioButton1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        if (protocol != null && protocol.equalsIgnoreCase("post")) 
	        	radioButton1.setChecked(true);
	        else
	        	radioButton1.setChecked(false);
	        radioButton1.setText("Post");
	        radioButton1.setTextSize(18);
			radioButton1.setTextColor(Color.WHITE);
	        
	        radioButton2 = (RadioButton)convertView.findViewById(R.id.radiobutton3);
	        radioButton2.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
	        radioButton2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        if (protocol != null && protocol.equalsIgnoreCase("put"))
	        	radioButton2.setChecked(true);
	        else 
	        	radioButton2.setChecked(false);
	        radioButton2.setText("Put");
	        radioButton2.setTextSize(18);
	        radioButton2.setTextColor(Color.WHITE);
	        
	        rGroup.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// Each listener unchecks the other two by hand and stores the upper-case method name
			// in protocol.
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						radioButton.setChecked(true);
						radioButton1.setChecked(false);
						radioButton2.setChecked(false);
						protocol = "GET";
					}
				}
			});
			
			radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						radioButton1.setChecked(true);
						radioButton.setChecked(false);
						radioButton2.setChecked(false);
						protocol = "POST";
					}
				}
			});
		
			radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						radioButton1.setChecked(false);
						radioButton.setChecked(false);
						radioButton2.setChecked(true);
						protocol = "PUT";
					}
				}
			});
			
			radioLinLayout.setPadding(0, 0, 0, 0);
			return radioLinLayout;
		}

        // A broadcast address can only be used with UDP, so TCP is disabled for it
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        final void disableTcpOnBroadcast(String ipAddress){
            // Acts on whichever radio row was built last; returns when there is no address or no
            // row yet.
            if(ipAddress == null || radioButton == null) return;

            if(ipAddress.endsWith(".255")){
                try{
                    // Where setAlpha is missing, NoSuchMethodError is caught and the text color is
                    // changed instead.
                    radioButton.setAlpha((float) 0.5);
                }catch (NoSuchMethodError e){
                    radioButton.setTextColor(Color.DKGRAY);
                }
                radioButton.setEnabled(false);
                radioButton.setChecked(false);
                radioButton1.setChecked(true);
                networkProtocol = "UDP";
            }else{
                try{
                    radioButton.setAlpha((float) 1.0);
                }catch (NoSuchMethodError e){
                    radioButton.setTextColor(Color.WHITE);
                }
                radioButton.setEnabled(true);
            }
        }

		/**
		 * Builds the TCP/UDP row; each button starts checked when networkProtocol matches its name
		 * ignoring case.
		 */
		public LinearLayout getGenericRadioView2(){
			LayoutInflater inflater = (LayoutInflater) AddNewGateway.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.radiobuttonview2, null);
			
            LinearLayout radioLinLayout = (LinearLayout) convertView.findViewById(R.id.radiolinlayout);
            
            RadioGroup rGroup = (RadioGroup)convertView.findViewById(R.id.radiogroup);
        	rGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rGroup.setPadding(Utility.dp2px(-16), 0, 0, 0);
            
            radioButton = (RadioButton)convertView.findViewById(R.id.radiobutton1);
            radioButton.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
            radioButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (networkProtocol != null && networkProtocol.equalsIgnoreCase("tcp"))
	        	radioButton.setChecked(true);
	        else 
	        	radioButton.setChecked(false);
            radioButton.setTextSize(18);
            radioButton.setText("TCP");
			radioButton.setTextColor(Color.WHITE);
          
            radioButton1 = (RadioButton)convertView.findViewById(R.id.radiobutton2);
            radioButton1.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
            radioButton1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	        if (networkProtocol != null && networkProtocol.equalsIgnoreCase("udp")) 
	        	radioButton1.setChecked(true);
	        else
	        	radioButton1.setChecked(false);
	        radioButton1.setText("UDP");
	        radioButton1.setTextSize(18);
			radioButton1.setTextColor(Color.WHITE);
	        
	        rGroup.setGravity(Gravity.CENTER_HORIZONTAL);

            // When the row is built, the broadcast rule is applied to the loaded address; typed
            // addresses are checked as they change.
            disableTcpOnBroadcast(ipAddress);

			// Each listener unchecks the other button and stores "TCP" or "UDP" in
			// networkProtocol.
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						radioButton.setChecked(true);
						radioButton1.setChecked(false);
						networkProtocol = "TCP";
					}
				}
			});
			
			radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						radioButton1.setChecked(true);
						radioButton.setChecked(false);
						networkProtocol = "UDP";
					}
				}
			});
		
			radioLinLayout.setPadding(0, 0, 0, 0);
			return radioLinLayout;
		}

		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View returnView;
			// Writes edited text back into child so the adapter's data matches the field, then
			// routes it by group and row to the static field it edits.
			TextWatcher textWatcher = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {

					child.get(groupPosition).set(childPosition, s.toString());
					// In the Wake-on-LAN group row 1 is the MAC address and row 2 the delay.
					if (gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderWol())) {
						if (childPosition == 1)
							macAddress = s.toString();
						else if (childPosition == 2) {

							// Delay text longer than five characters is ignored; empty text sets 0
							// and "30" sets 30.
							if(s.length() > 5)
							{
								return;
							} else if(!(s.toString().length() == 0)) {
                                wolDelay = Integer.valueOf(s.toString());
							} else {
								wolDelay = 0;
							}
                        }
					}else{
						// Row 0 of the configuration group is always the name.
						if (childPosition == 0)
							localGWName = s.toString();
						else if(UserDefinedGateways.gatewayCategory.equals("Nest")){
							// This category has no address or port rows, so rows 1 to 3 are
							// username, password and serial number.
							if (childPosition == 1) {
								httpUserName = s.toString();
							} else if (childPosition == 2) {
								httpPassword = s.toString();
							} else if (childPosition == 3) {
								serialNumber = s.toString();
							}
						}else {
							// Row 1 is the address and rechecks the broadcast rule, row 2 the
							// port, rows 3 and 4 username and password (keys for the key-based
							// category).
							if (childPosition == 1) {
								localipAddress = s.toString();
                                disableTcpOnBroadcast(localipAddress);
                            } else if (childPosition == 2) {

								if(s.length() > 5)
								{
									return;
								}
								// An empty port becomes 0, which fillListContent treats as unset;
								// the five-character limit keeps values such as "99999" within int
								// range.
								if (s.toString().equalsIgnoreCase(""))
									localPort = 0;
								else
									localPort = Integer.valueOf(s.toString());
							} else if (childPosition == 3)
								httpUserName = s.toString();
							else if (childPosition == 4)
								httpPassword = s.toString();

						}
					}
				}
			};

			// The configuration group's rows are chosen by category and row index, in the row
			// order built by fillListContent.
			if (gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderGatewayConfig())) {

				if (childPosition == 0) {
					editText1 = new EditText(AddNewGateway.this);
					returnView = helper.getCombinedView(editText1, "Name", false, getChild(groupPosition, childPosition).toString());
					editText1.addTextChangedListener(textWatcher);
					editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				} else {
					if (UserDefinedGateways.gatewayCategory.equals("Nest")) {

						if (childPosition == 1) {
							editText3a = new EditText(AddNewGateway.this);
							returnView = helper.getCombinedView(editText3a, "Username", false, getChild(groupPosition, childPosition).toString());
							editText3a.addTextChangedListener(textWatcher);
							editText3a.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							return returnView;
						}
						if (childPosition == 2) {
							editText3b = new EditText(AddNewGateway.this);
							returnView = helper.getCombinedView(editText3b, "Password", false, getChild(groupPosition, childPosition).toString());
							editText3b.addTextChangedListener(textWatcher);
							editText3b.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							editText3b.setTransformationMethod(new PasswordTransformationMethod());
							return returnView;
						}
						if (childPosition == 3) {
							editText3c = new EditText(AddNewGateway.this);
							returnView = helper.getCombinedView(editText3c, "Serial Number", false, getChild(groupPosition, childPosition).toString());
							editText3c.addTextChangedListener(textWatcher);
							editText3c.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							return returnView;
						}
					} else  if (UserDefinedGateways.gatewayCategory.equals("Honeywell TCC")) {
						if (childPosition == 1) {
							oAuthGateway = (OAuthGateway) GlobalApplication.gatewayManager.getGateway(
									UserDefinedGateways.gatewayCategory, localGWName);

							// No row is returned when no OAuth gateway exists under the typed
							// name, or when its client cannot be loaded.
							if (oAuthGateway == null)
								return null;

                            oAuthClient = oAuthGateway.initialize(AddNewGateway.this);
							if (oAuthClient != null) {
	 							oAuthButton = new Button(AddNewGateway.this);
	 							try {   
		                            	if (!oAuthClient.isAuthorized()) {
		                                    oAuthButton.setText("Authorize");
		                            	} else {
		                            		oAuthButton.setText("Revoke Access");
		                            	}
								} catch (IOException e) {
		                            	Log.v(LOG_TAG, "Unable to load Honeywell OAuthClient");
		                            			return null;
								}

								oAuthButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Button button = (Button) v;
										// The label decides whether to authorize or revoke; the
										// button stays disabled until the broadcast receiver
										// reports a result.
										if (button.getText().equals("Authorize")) {
											 oAuthGateway.onClickAuthorization();
										} else {
											oAuthGateway.onClickRevokeAccess();
										}
										
										button.setEnabled(false);
									}
								});
								
                                return helper.getButton(oAuthButton);
							}
						} 
					} else {
						if (childPosition == 1) {
							editText2 = new EditText(AddNewGateway.this);
							LinearLayout ipView = helper.getCombinedView(editText2, "IPv4 Address", false, getChild(groupPosition, childPosition).toString());
							editText2.addTextChangedListener(textWatcher);
							editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							if (UserDefinedGateways.gatewayCategory.equals("Nest"))
								ipView.setVisibility(View.INVISIBLE);
							return ipView;
						}
						// Status is "Paired" while a non-empty username is held.
						if ("Philips Hue".equals(UserDefinedGateways.gatewayCategory) && childPosition == 2) {
                            String statusStr = "Not Paired";
                            if (httpUserName != null && !httpUserName.equals("")) {
                                statusStr = "Paired";
                            }
                            return helper.getCombinedTextViews("Status", statusStr, 3);
						}
						if ("Philips Hue".equals(UserDefinedGateways.gatewayCategory) && childPosition == 3) {
	                        // Initializes the SDK and registers the listener each time this row is
	                        // built.
	                        GlobalApplication.getApplication().philipsHueInit();
							phHueSDK = GlobalApplication.getApplication().philipsHueSDK;
							phHueSDK.getNotificationManager().register(phHueListener);

	                        oAuthButton = new Button(AddNewGateway.this);

                            oAuthButton.setText("Tap to pair");
                            if (httpUserName != null && !httpUserName.equals("")) {
                                oAuthButton.setText("Tap to repair connection");
                            } else {
                                oAuthButton.setText("Tap to pair");
                            }

							oAuthButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Button button = (Button) v;

	                                // Any selected bridge is removed, with its heartbeats stopped
	                                // and username cleared, so pairing starts over with the
	                                // username "none".
	                                if (phHueSDK != null && phHueSDK.getSelectedBridge() != null) {
	                                    phHueSDK.disableAllHeartbeat();

										phHueSDK.removeBridge(phHueSDK.getSelectedBridge());
	                                    httpUserName = "";
									}

									AccessPoint accessPoint = new AccessPoint();
	                                accessPoint.setIpAddress(localipAddress != null ? localipAddress : ipAddress);
	                                accessPoint.setUsername(httpUserName != null && !httpUserName.equals("") ? httpUserName : "none");
									// Connects only when the access point is not already
									// connected, showing progress until a listener callback closes
									// it.
									if (!phHueSDK.isConnected(accessPoint)) {
										PHWizardAlertDialog.getInstance().showProgressDialog(R.string.connecting, AddNewGateway.this);
										phHueSDK.connect(accessPoint);
									}
									
									// Sets gatewayName to the typed name so onBridgeConnected
									// saves under it.
									if (localGWName != null)
										gatewayName = localGWName;
								}
							});
	                        return helper.getButton(oAuthButton);
						}
						// Port row limited to five digits with numeric input.
						if (childPosition == 2) {
							editText3 = new EditText(AddNewGateway.this);
							LinearLayout portView = helper.getCombinedView(editText3, "Port", false, getChild(groupPosition, childPosition).toString());
							editText3.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
							editText3.addTextChangedListener(textWatcher);
							editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
							if (UserDefinedGateways.gatewayCategory.equals("Nest"))
								portView.setVisibility(View.INVISIBLE);
							return portView;
						}
						if (UserDefinedGateways.gatewayCategory.equals("HAI")) {

							if (childPosition == 3) {
								editText3a = new EditText(AddNewGateway.this);
								returnView = helper.getCombinedView(editText3a, "Key 1", false, getChild(groupPosition, childPosition).toString());
								editText3a.addTextChangedListener(textWatcher);
								editText3a.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								return returnView;
							}
							if (childPosition == 4) {
								editText3b = new EditText(AddNewGateway.this);
								returnView = helper.getCombinedView(editText3b, "Key 2", false, getChild(groupPosition, childPosition).toString());
								editText3b.addTextChangedListener(textWatcher);
								editText3b.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								return returnView;
							}
						} else {

							if (childPosition == 3) {
								editText3a = new EditText(AddNewGateway.this);
								returnView = helper.getCombinedView(editText3a, "Username", false, getChild(groupPosition, childPosition).toString());
								editText3a.addTextChangedListener(textWatcher);
								editText3a.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								return returnView;
							}
							if (childPosition == 4) {
								editText3b = new EditText(AddNewGateway.this);
								returnView = helper.getCombinedView(editText3b, "Password", false, getChild(groupPosition, childPosition).toString());
								editText3b.addTextChangedListener(textWatcher);
								editText3b.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								editText3b.setTransformationMethod(new PasswordTransformationMethod());
								return returnView;
							}
						}
					}
					// Rows not handled above for the category get no view.
					returnView = null;
				}

			} else if (gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderWol())) {
				returnView = null;
							
				if (childPosition == 0) {

					// API level 14 and later get a switch, older versions a checkbox.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Switch wolSwitch = new Switch(AddNewGateway.this );
						returnView = helper.getSwitchView(ResourceStrings.getAddGatewayLabelEnableWol(), wolSwitch);
						wolSwitch.setChecked(enableWOL);
						wolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Toggling rebuilds the list through onResume so the MAC and delay
								// rows appear or disappear; wolChanged keeps the new value from
								// being replaced by the stored one.
								wolChanged = true;
								if (isChecked) {
									enableWOL = true;
									onResume();
								} else {
									enableWOL = false;
									onResume();
								}
							}
						});
					} else {
						CheckBox checkbox = new CheckBox(AddNewGateway.this );
						returnView = helper.getCombinedCheckView(ResourceStrings.getAddGatewayLabelEnableWol(), checkbox);
						checkbox.setChecked(enableWOL);
						checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								wolChanged = true;
								if (isChecked) {
									enableWOL = true;
									onResume();
								} else {
									enableWOL = false;
									onResume();
								}
							}
						});
					}
				} else if (childPosition == 1) {
					editText4 = new EditText(AddNewGateway.this);
					returnView = helper.getCombinedView(editText4, ResourceStrings.getAddGatewayLabelMacAddress(),
							false, getChild(groupPosition, childPosition).toString());
					editText4.addTextChangedListener(textWatcher);
				} else if (childPosition == 2) {
					editText5 = new EditText(AddNewGateway.this);
					returnView = helper.getCombinedView(editText5, ResourceStrings.getAddGatewayLabelDelay(),
							false, getChild(groupPosition, childPosition).toString());
					editText5.addTextChangedListener(textWatcher);
					editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			} else if (gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayLabelHttpMethod())) {
				returnView = getGenericRadioView();
			} else if (gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayLabelProtocol())) {
				returnView = getGenericRadioView2();
			} else {
				// Channel rows show their text only; taps are handled by the child click listener.
				returnView = helper.getGenericView(getChild(groupPosition, childPosition).toString());
			}

			return returnView;
		}

		public Object getGroup(int groupPosition) {
			return gatewayProtocols.get(groupPosition);
		}

		public int getGroupCount() {
			return gatewayProtocols.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View resultView = helper.getGenericViewForHeader(getGroup(groupPosition).toString());
			return resultView;
		}

		/**
		 * IDs are group and row positions, which stay fixed until the next rebuild replaces the
		 * adapter.
		 */
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
