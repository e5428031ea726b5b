/*
 * Shows one device's details as an expandable list with three groups: gateway connection, device
 * configuration and feedbacks. The device is identified by the static deviceId and deviceName
 * fields rather than by the launching Intent. onCreate loads the device's model and metadata
 * records. onResume calls loadListview, which picks a phone or tablet layout and calls
 * fillListData; that method reads the device's devices.xml entry and its feedbacks into the
 * headers and child lists, and the inner adapter renders rows from those lists by position. The
 * Configure button opens a gateway screen, the volume toggle saves to devices.xml, and the remove
 * menu item unlinks the gateway after a confirmation. Before leaving for another screen, the code
 * sets StartApplicationLaunch.isAppActivity so that onPause does not disconnect the gateways.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.device.CodesType;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.htd.HTDRS232Gateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.paging.PageManager;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDetails extends IruleActivity {
    /**
     * Used both as the label shown for an unlinked device and as the marker that fillListData and
     * the Configure click compare against to mean "no linked gateway".
     */
    static final String NOT_CONNECTED = "Not Connected";
    /**
     * Static, so the value stays set across instances; fillListData resets it to "" when the
     * device is not valid.
     */
    static String deviceName;
    /**
     * Static id read by onCreate, fillListData and getCurrentDeviceDetails; 0 means no device, and
     * it then hides the remove menu.
     */
    static long deviceId;
    /**
     * Loaded once in onCreate from the device model's metadataId; it is null when the model or its
     * metadataId is missing.
     */
    static DeviceMetaData metadata;
    /**
     * Replaced with a new adapter on every fillListData call.
     */
    ExpandableListAdapter mAdapter;

    ExpandableListView listView;
    /**
     * One row list per entry in headers, in the same order; getChildView decides what a row means
     * mostly by its group and child index.
     */
    ArrayList<ArrayList<String>> child;
    ArrayList<String> headers;
    /**
     * Reset to an empty list by loadListview before each fillListData call; fillListData either
     * replaces it or appends a placeholder to it.
     */
    ArrayList<String> feedback;
    String model;
    String vendor;
    /**
     * Null whenever the device has no linked path; together with deviceId == 0 this hides the
     * remove menu.
     */
    String gatewayName;
    String gatewayType;
    /**
     * Equals gatewayName when a gateway is linked and NOT_CONNECTED otherwise, so the gateway
     * group always has a first row.
     */
    String gatewayConnectionName;

    int width;
    int height;
    /**
     * Set in loadListview to a quarter and six tenths of the screen width in pixels, for example
     * 270 and 648 on a 1080-pixel-wide screen.
     */
    int labelWidth;
    int valueWidth;
    /**
     * Mirrors the device's stored flag and decides the initial state of the volume toggle.
     */
    boolean useForVolumeControl = false;

    /**
     * Used as the Configure button text and as the last row of the gateway group; getChildView
     * finds that row by matching this text.
     */
    final private String CONFIGURE = "Configure";
    /**
     * The device's model record (vendor, model, code types), loaded in onCreate; it can be null.
     */
    com.lanrozo.data.device.Device deviceModelDetails;
    /**
     * Set only by getDeviceDetail; onCheckVolumeControl changes a device in it and saveDevices
     * writes it back.
     */
    private Devices devices;
    private Device deviceDetail;
    private String gatewayAddress;
    private String gatewayOutputType;
    private String gatewayOutputChannel;
    private Bitmap bitmap = null;
    private BitmapDrawable bitmapDrawable;
    /**
     * Stays null until onCreateOptionsMenu runs, so the code checks it before use.
     */
    MenuItem removeDeviceMenu;
    LinearLayout expandaableViewWrapperLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app must reload, return early, so no device records are loaded and nothing later
        // in onCreate runs.
        if (super.shouldReloadApp(this)) {
            return;
        }
        metadata = getDeviceMetadata(deviceId);
        // Looked up by the same static id as the metadata.
        deviceModelDetails = getDeviceForModel(deviceId);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    public void onResume() {
        // The list is rebuilt on every resume, so gateway links made or edited in other screens
        // show up when the user returns.
        super.onResume();

        loadListview(false);
        // onResume can run before the options menu exists; once it exists, it applies the same
        // rule as onCreateOptionsMenu: hide for no device or no linked gateway.
        if (removeDeviceMenu != null) {
        if (deviceId == 0 || gatewayName == null){
               removeDeviceMenu.setVisible(false);
            }
           else{
              removeDeviceMenu.setVisible(true);
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {

        // Marks this as in-app navigation so that onPause keeps the gateways connected.
        StartApplicationLaunch.isAppActivity = true;
        super.onBackPressed();
        bitmap = null;
        // Releases the bitmap references while the activity finishes.
        bitmapDrawable = null;
        finish();


    }

    @Override
    protected void onPause() {
        // Leaving the app without the flag set disconnects every gateway; the navigation paths in
        // this class set the flag before they start another activity or go back.
        if (!StartApplicationLaunch.isAppActivity) {
            GlobalApplication.gatewayManager.disconnectGateways();
        }
        super.onPause();
    }

    /**
     * Picks the layout from the physical screen size, records the width values and builds the
     * list; isList only controls the custom title bar.
     */
    private void loadListview(boolean isList) {
        width = Utility.getDisplayHeight();
        Utility.preventLock(this);
        feedback = new ArrayList<String>();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // xdpi and ydpi are the physical pixels per inch along each axis, so dividing the pixel
        // counts by them gives inches.
        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        float widthInches = metrics.widthPixels / widthDpi;
        float heightInches = metrics.heightPixels / heightDpi;
        // Example: 1080×1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a diagonal of
        // about 5.2, so the phone layout is used; 1600×2560 at 320 dpi gives 5 by 8, a diagonal of
        // about 9.4, so the tablet layout is used.
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        labelWidth = width / 4;
        valueWidth = (width * 6) / 10;
        // Screens with a diagonal of 7.3 inches or more count as tablets; each layout has its own
        // ids for the list and its wrapper.
        if (diagonalInches >= 7.3) {
            setContentView(R.layout.expandablelistviewtablet);
            listView = (ExpandableListView) findViewById(R.id.list);
            expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
        } else {
            setContentView(R.layout.expandablelistviewphone);
            listView = (ExpandableListView) findViewById(R.id.listphone);
            expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
        }

        if (isList) {
            // Applies the titlebar layout and shows deviceName in it; this runs only when isList
            // is true.
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
            TextView myTitle = (TextView) findViewById(R.id.myTitle);
            if (myTitle != null) {
                myTitle.setText(deviceName);
                myTitle.setTextSize(22);
                myTitle.setEllipsize(TextUtils.TruncateAt.END);
                myTitle.setGravity(Gravity.CENTER_VERTICAL);
                myTitle.setPadding(0, 3, 0, 0);
                myTitle.setTextColor(0xFFFFFFFF);

            }

        }

        // Must run after the layout is set, because fillListData sets its adapter on the listView
        // found above.
        fillListData();
        registerForContextMenu(listView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout so the width values and the chosen layout match the new orientation.
        loadListview(false);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Loads devices.xml, keeps it in the devices field for later saves, and does a linear scan for
     * the entry whose id equals the static deviceId; returns null if there is no match.
     */
    private Device getDeviceDetail() {
        Device dev = null;
        devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        for (int i = 0; i < devices.getDevice().size(); i++) {
            dev = (Device) devices.getDevice().get(i);
            Long deviceID = (Long) dev.getId();
            // Compares the entry's Long id with the long deviceId by value, through unboxing.
            if (deviceId == deviceID) {
                return dev;
            }
        }
        return null;
    }


    /**
     * Returns the model record for the device currently selected through the static deviceId.
     */
    public static com.lanrozo.data.device.Device getCurrentDeviceDetails() {

        return getDeviceForModel(deviceId);


    }

    public static com.lanrozo.data.device.Device getDeviceForModel(long deviceId) {
        com.lanrozo.data.device.Device device;
        // The model record is looked up by the decimal string of the id, for example "42" for 42,
        // and may be null.
        device = (com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(deviceId), com.lanrozo.data.device.Device.class, null);
        return device;
    }

    /**
     * Follows device model, then metadataId, then the entry in metadata.xml; returns null if any
     * step finds nothing.
     */
    public static DeviceMetaData getDeviceMetadata(long deviceId) {
        com.lanrozo.data.device.Device device = (com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(deviceId), com.lanrozo.data.device.Device.class, null);
        if (device != null) {
            Long metadataId = device.getMetadataId();
            if (metadataId != null) {
                DeviceMetaDatas mds = (DeviceMetaDatas) GlobalApplication.dataManager.getDataObjectModelById(null, DeviceMetaDatas.class, "metadata.xml");
                if (mds != null)
                    return mds.getMetadata(metadataId);
            }
        }
        return null;
    }

    private ArrayList<String> getFeedbackList(long id) {
        ArrayList<String> feedbackList = new ArrayList<String>();
        // Gathers the names of all device feedbacks whose device id matches; the result is an
        // empty list if there are no feedbacks or none match.
        Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, null);
        if (feedbacks != null && feedbacks.getDeviceFeedback() != null) {
            for (int i = 0; i < feedbacks.getDeviceFeedback().size(); i++) {
                if (((DeviceFeedback) feedbacks.getDeviceFeedback().get(i)).getDeviceId() == id)
                    feedbackList.add(((DeviceFeedback) feedbacks.getDeviceFeedback().get(i)).getName());
            }
        }
        return feedbackList;
    }

    final void fillListData() {
        // The group order here (gateway 0, configuration 1, feedbacks 2) must match the group
        // indices that getChildView tests.
        headers = new ArrayList<String>();
        headers.add("Gateway Connection");
        headers.add("Device Configuration");
        headers.add("Feedbacks");
        // A device counts as valid only with a positive id and a non-empty name; otherwise the
        // else branch shows generic values.
        if (deviceId > 0 && deviceName != null && (!deviceName.equalsIgnoreCase(""))) {
            getSupportActionBar().setTitle(deviceName);
            
            /* Look up this device's entry in devices.xml */
            deviceDetail = getDeviceDetail();

            if (deviceDetail != null) {
                // The gateway fields are filled only when the path exists and is linked; otherwise
                // all of them are cleared and the device shows as not connected.
                if (deviceDetail.getPath() != null && deviceDetail.getPath().isLinked()) {
                    gatewayName = deviceDetail.getPath().getGatewayName();
                    gatewayConnectionName = gatewayName;
                    gatewayType = deviceDetail.getPath().getGatewayType();
                    gatewayAddress = deviceDetail.getPath().getGateway().getHostAddress();
                    gatewayOutputType = deviceDetail.getPath().getOutputType();
                    // Stored as a string; a value of "0" later means no channel row is shown.
                    gatewayOutputChannel = deviceDetail.getPath().getOutputChannel() + "";
                } else {
                    gatewayName = null;
                    gatewayConnectionName = NOT_CONNECTED;
                    gatewayType = null;
                    gatewayAddress = null;
                    gatewayOutputType = null;
                    gatewayOutputChannel = null;
                }
                if (deviceModelDetails != null) {
                    vendor = deviceModelDetails.getVendor();
                    model = deviceModelDetails.getModel();
                } else {
                    vendor = "";
                    model = "";
                }
                useForVolumeControl = deviceDetail.getUseForVolumeControl();
                feedback = getFeedbackList(deviceId);
                // A placeholder row keeps the feedbacks group from being empty.
                if (feedback.size() == 0) {
                    feedback.add("No feedbacks attached");
                }
            } else {
                // The device is not in devices.xml, so it is treated as unlinked with blank vendor
                // and model; feedback keeps whatever it already holds.
                gatewayName = null;
                gatewayConnectionName = NOT_CONNECTED;
                gatewayType = null;
                gatewayAddress = null;
                gatewayOutputType = null;
                gatewayOutputChannel = null;
                vendor = "";
                model = "";
                useForVolumeControl = false;
            }
        } else {
            // With no valid device, the static id and name are reset, which also hides the remove
            // menu.
            vendor = "Unknown";
            model = "All Models";
            useForVolumeControl = false;
            feedback.add("No feedbacks attached");
            deviceName = "";
            deviceId = 0;
            gatewayConnectionName = NOT_CONNECTED;
        }


        /******
         * Groups and Children
         ************************************/
        //Creating First Group Connection Gateway
        child = new ArrayList<ArrayList<String>>();
        // Gateway rows in order: connection name, then for a linked gateway its type, address,
        // output type and optional channel, then Configure. For example, a linked gateway on
        // channel 2 gives 6 rows, on channel 0 it gives 5, and an unlinked device gives [Not
        // Connected, Configure].
        ArrayList<String> gateway = new ArrayList<String>();
        gateway.add(gatewayConnectionName);
        if (!gatewayConnectionName.equals(NOT_CONNECTED)) {
            gateway.add(gatewayType);
            // A null address is shown as an empty value instead.
            gateway.add(gatewayAddress != null ? gatewayAddress : "");
            gateway.add(gatewayOutputType);
            // gatewayOutputChannel is non-null here, because the connection name differs from
            // NOT_CONNECTED only in the linked branch, which sets the channel.
            if (!gatewayOutputChannel.equals("0"))
                gateway.add(gatewayOutputChannel);
        }
        gateway.add(CONFIGURE);
        child.add(gateway);
        //Creating Second Group Device Configuration
        ArrayList<String> deviceConfig = new ArrayList<String>();
        // Rows: name, vendor, model, and an optional fourth empty row that getChildView turns into
        // the volume-control toggle.
        deviceConfig.add(deviceName);
        deviceConfig.add(vendor);
        deviceConfig.add(model);
        if (deviceModelDetails != null) {
            for (Iterator<CodesType> codesTypeItr = deviceModelDetails.getCodesType().iterator(); codesTypeItr.hasNext(); ) {
                CodesType codesType = codesTypeItr.next();
                for (Iterator<Code> codeItr = codesType.getCodes().iterator(); codeItr.hasNext(); ) {
                    Code code = codeItr.next();
                    String name = code.getName();
                    // The size check adds at most one placeholder in total; break only leaves the
                    // current code type's loop, and later code types then fail the size check.
                    if ((name.equalsIgnoreCase("Volume Up") || name.equalsIgnoreCase("Volume Down")) && deviceConfig.size() == 3) {
                        deviceConfig.add("");
                        break;
                    }
                }
            }
        }
        child.add(deviceConfig);
        //Creating Third Group Feedbacks
        ArrayList<String> feedbacks = new ArrayList<String>();
        // Copies the feedback names into a new list for the third group.
        for (int i = 0; i < feedback.size(); i++) {
            feedbacks.add(feedback.get(i));
        }
        child.add(feedbacks);
        mAdapter = new MyExpandableListAdapter(this);
        // Each call sets a fresh adapter, so the list shows the lists that were just rebuilt.
        listView.setAdapter(mAdapter);
        listView.setGroupIndicator(null);
        listView.setDividerHeight(1);
    }

    /**
     * Reads the enclosing activity's headers and child lists directly, and builds every row view
     * anew through AdapterHelper without reusing convertView.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private AdapterHelper helper;

        protected MyExpandableListAdapter(Context context) {
            helper = new AdapterHelper(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which hasStableIds reports as stable.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Stays null if no branch below matches the position.
            View currentView = null;

            // The Configure row is found by its text, not its index, because its index is 1, 4 or
            // 5 depending on the gateway. It is tested before the index 1 and index 4 branches, so
            // an unlinked device's Configure row at index 1 and a channel-0 Configure row at index
            // 4 are not taken as Type or Channel Name.
            if (groupPosition == 0 && childPosition == 0) {
                String gatewayConnection = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Gateway", gatewayConnection);
            } else if (groupPosition == 0 && getChild(groupPosition, childPosition).toString().equals(CONFIGURE)) {
                Button b = new Button(DeviceDetails.this);
                b.setText(CONFIGURE);
                b.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without a linked gateway, the click works out the possible
                                // connection types to choose a screen; with one, it opens the
                                // editor for the existing gateway.
                                if (gatewayConnectionName.equals(NOT_CONNECTED)) {
                                    List<String> connectionTypes = new ArrayList<String>();
                                    if (metadata != null) {
                                        connectionTypes = metadata.getConnectionTypesArray();
                                    }
                                    // When metadata lists no types, they are derived from code
                                    // types that have codes. For example, Hex Codes plus Database
                                    // Codes gives ["IR"], with IR added once; Network Codes adds
                                    // HTTP, IP and SERIAL.
                                    if (connectionTypes.size() == 0 && deviceModelDetails != null) {
                                        for (Iterator<CodesType> codesTypeItr = deviceModelDetails.getCodesType().iterator(); codesTypeItr.hasNext(); ) {
                                            CodesType codesType = codesTypeItr.next();
                                            if (codesType.getCodes().size() > 0 && ("Global Cache Codes".equals(codesType.getName()) || "Hex Codes".equals(codesType.getName()) || "Database Codes".equals(codesType.getName()))) {
                                                if (!connectionTypes.contains("IR"))
                                                    connectionTypes.add("IR");
                                            } else if (codesType.getCodes().size() > 0 && "Network Codes".equals(codesType.getName())) {
                                                connectionTypes.add("HTTP");
                                                connectionTypes.add("IP");
                                                connectionTypes.add("SERIAL");
                                            }

                                        }
                                    } else if (metadata != null && metadata.getId().equals(NestGateway.NEST_METADATA_ID)) {
                                        connectionTypes = new ArrayList<String>();
                                        connectionTypes.add("NEST");
                                    } else if (metadata != null && (metadata.getId().equals(HTDRS232Gateway.HTD_LYNC6_METADATA_ID) || metadata.getId().equals(HTDRS232Gateway.HTD_LYNC12_METADATA_ID) || metadata.getId().equals(HTDRS232Gateway.HTD_MC66_METADATA_ID))) {
                                        connectionTypes = new ArrayList<String>();
                                        connectionTypes.add("HTD");
                                    }

                                    // With exactly one type, the user goes straight to a gateway
                                    // screen; a Philips manufacturer opens the Philips Hue
                                    // category instead of discovery.
                                    if (connectionTypes.size() == 1) {
                                        //Creating a gateway from scanner
                                        StartApplicationLaunch.isAppActivity = true;
                                        Intent discoveredgateway = null;
                                        if (metadata != null && "Philips".equalsIgnoreCase(metadata.getManufacturer())) {
                                            discoveredgateway = new Intent(DeviceDetails.this, UserDefinedGateways.class);
                                            UserDefinedGateways.gatewayCategory = "Philips Hue";
                                            discoveredgateway.putExtra("DEVICE_ID", deviceId);
                                        } else {
                                            discoveredgateway = new Intent(DeviceDetails.this, DiscoveredGateways.class);
                                            discoveredgateway.putExtra("DEVICE_ID", deviceId);
                                            discoveredgateway.putExtra("CONNECTION_TYPE", connectionTypes.get(0));
                                        }

                                        startActivity(discoveredgateway);
                                    } else {
                                        //Creating a gateway manually
                                        StartApplicationLaunch.isAppActivity = true;
                                        // With zero or several types, the user first picks a
                                        // connection type.
                                        Intent connectionType = new Intent(DeviceDetails.this, ConnectionTypeList.class);
                                        connectionType.putExtra("DEVICE_ID", deviceId);
                                        startActivity(connectionType);
                                    }
                                } else {
                                    //editing an existing gateway
                                    UserDefinedGateways.gatewayCategory = gatewayType;
                                    // Static fields hand the gateway's category and name to the
                                    // gateway screens before GatewayIntentFactory builds the
                                    // intent.
                                    AddNewGateway.gatewayName = gatewayName;
                                    StartApplicationLaunch.isAppActivity = true;

                                    Intent editGateway = GatewayIntentFactory.makeIntent(DeviceDetails.this);
                                    startActivity(editGateway);
                                }
                            }
                        }
                );
                // Wraps the button in the helper's row layout.
                currentView = helper.getButton(b);
            } else if (groupPosition == 0 && childPosition == 1) {
                String gatewayType = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Type", gatewayType);
            } else if (groupPosition == 0 && childPosition == 2) {
                String gatewayAddress = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Address", gatewayAddress);
            } else if (groupPosition == 0 && childPosition == 3) {
                String channelOutputType = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Channel Type", channelOutputType);
            } else if (groupPosition == 0 && childPosition == 4) {
                String channelOutput = getChild(groupPosition, childPosition).toString();
                String channelWithNumber = "Channel " + channelOutput;
                // The stored channel number is shown with a prefix, for example "2" becomes
                // "Channel 2".
                currentView = helper.getCombinedTextViews("Channel Name", channelWithNumber);
            } else if (groupPosition == 1 && childPosition == 0) {
                String deviceName = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Device", deviceName);
            } else if (groupPosition == 1 && childPosition == 1) {
                String vendor = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Vendor", vendor);
            } else if (groupPosition == 1 && childPosition == 2) {
                String model = getChild(groupPosition, childPosition).toString();
                currentView = helper.getCombinedTextViews("Model", model);
            } else if (groupPosition == 1 && childPosition == 3) {
                // Switch needs API level 14 or higher; older versions get a CheckBox. In both
                // cases the state is set before the listener is attached, so the initial state
                // does not trigger a save.
                if (Build.VERSION.SDK_INT >= 14) {
                    final Switch toggle = new Switch(DeviceDetails.this);
                    currentView = helper.getSwitchView("Use for volume control", toggle);
                    toggle.setChecked(useForVolumeControl);
                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            onCheckVolumeControl(isChecked);
                        }
                    });
                } else {
                    CheckBox checkbox = new CheckBox(DeviceDetails.this);
                    currentView = helper.getCombinedCheckView("Use for volume control", checkbox);
                    checkbox.setChecked(useForVolumeControl);
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            onCheckVolumeControl(isChecked);
                        }
                    });
                }
            } else if (groupPosition == 2) {
                // Rows of the feedbacks group are feedback names or the placeholder.
                String feedback = getChild(groupPosition, childPosition).toString();
                currentView = helper.getGenericView(feedback);
            }
            return currentView;
        }

        /**
         * Saves the flag to this device's entry in the devices model loaded by getDeviceDetail and
         * writes devices.xml. Unchecking clears the stored hard volume buttons; checking applies
         * the volume-control commands again to each element of the current panel that has
         * executable commands.
         */
        final void onCheckVolumeControl(Boolean isChecked) {
            if (isChecked) {
                useForVolumeControl = true;
            } else {
                useForVolumeControl = false;
                StartApplicationLaunch.volumeUpHardButton = null;
                StartApplicationLaunch.volumeDownHardButton = null;

            }
            // Relies on the devices field that getDeviceDetail filled during fillListData.
            devices.getDevice(Long.valueOf(deviceId)).setUseForVolumeControl(useForVolumeControl);
            saveDevices();
            if (useForVolumeControl) {
                if (StartApplicationLaunch.panelElementViewContainer != null) {
                    for (PageElementViewContainer pe : StartApplicationLaunch.panelElementViewContainer) {
                        PageElement pge = (PageElement) pe.getElement();
                        // Only elements implementing HasExecutableCommands are passed on.
                        if (pge instanceof HasExecutableCommands)
                            PageManager.setUseForVolumeControlCommands(HasExecutableCommands.class.cast(pge));

                    }
                }
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the header text; getGroupView turns it into the group's view.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            String header = getGroup(groupPosition).toString();
            View view = helper.getGenericViewForHeader(header);
            return view;
        }

        /**
         * Every row reports as selectable.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Uses the item from the menu built by the superclass call; its visibility follows the
        // same rule as in onResume.
        removeDeviceMenu = menu.findItem(R.id.action_remove_device);
        if (deviceId == 0 || gatewayName == null){
            removeDeviceMenu.setVisible(false);
        }
        else{
            removeDeviceMenu.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity; the superclass handler still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.action_remove_device) {
            deleteDeviceFromGateway();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation only when there is a device with a linked gateway; otherwise it shows
     * a notice saying there is nothing to delete.
     */
    private void deleteDeviceFromGateway() {
        final GatewayUIDataManager gatewayUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
        if(deviceId != 0 && gatewayName != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Not cancelable, so the user must answer with a button.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(GlobalApplication.getAppResources().getString(R.string.action_remove_device));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setMessage(ResourceStrings.getRemoveGatewayFromDeviceMsg());
            alertDialog.setInverseBackgroundForced(true);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gatewayUIDataManager.deleteDeviceFromGateway(deviceId, gatewayType, gatewayName);
                    // fillListData reads devices.xml again, so the list then shows the device as
                    // not connected; the menu item is hidden to match.
                    fillListData();
                    removeDeviceMenu.setVisible(false);
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Alert");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setMessage("No gateway connection found to delete");
            alertDialog.setInverseBackgroundForced(true);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Writes the devices model back to devices.xml, including the flag set by
     * onCheckVolumeControl.
     */
    private void saveDevices() {
        GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
    }


}
