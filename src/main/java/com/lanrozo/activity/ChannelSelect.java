/*
 * Attaches one device, given by the DEVICE_ID extra, to a channel of a gateway and then opens the
 * next setup screen. onCreate reads the gateway and connection details from the launching intent,
 * remaps some HTTP and IP connections by the device's manufacturer, and asks the gateway metadata
 * how many channels that protocol has. With fewer than two channels it attaches to channel 1 at
 * once; otherwise it lists the channels with their assigned-device counts and attaches on tap.
 * attachDevicetoGateway assigns to an existing, a discovered or a newly named gateway, saves
 * devices.xml and the gateways, and may configure serial settings on a background thread. It reads
 * and writes static state on DeviceDetails, DiscoveredGateways, UserDefinedGateways and
 * AddNewGateway.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.HTTPMetaData;
import com.lanrozo.data.metadata.IPMetaData;
import com.lanrozo.data.metadata.SerialMetaData;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChannelSelect extends IruleActivity implements AdapterView.OnItemClickListener {

    /**
     * Points at the live instance so other classes can reach it; onDestroy clears it only while it
     * still refers to that instance.
     */
    public static IruleActivity context = null;
    private static final String CONNECTION_TYPE_SERIAL = "SERIAL";
    private static final String CONNECTION_TYPE_IR = "IR";
    private static final String CONNECTION_TYPE_HTTP = "HTTP";
    private static final String CONNECTION_TYPE_IP = "IP";

    private String connectionType;
    private String gatewayType;
    private String gatewayName;
    private long deviceId;
    private static final String CHANNEL_SELECTION_HEADER = "Channel Selection";
    private static final List<String> CONNECTION_TYPES = new ArrayList<String>(Arrays.asList(CONNECTION_TYPE_IR, CONNECTION_TYPE_HTTP, CONNECTION_TYPE_IP, CONNECTION_TYPE_SERIAL));

    ListView listView;
    LinearLayout listViewWrapperLayout;
    int height, width;
    /**
     * Channel count for the chosen protocol, taken from the gateway metadata, or 0 when no
     * metadata exists; it decides between listing channels and attaching straight away.
     */
    private int totalChannels;

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still holds this one.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app must reload, none of the setup runs and the fields stay unset.
        if (!super.shouldReloadApp(this)){
            context = this;
            Intent launchingIntent= getIntent();
            gatewayName=launchingIntent.getStringExtra("GATEWAY_NAME");
            gatewayType=launchingIntent.getStringExtra("GATEWAY_TYPE");
            connectionType=launchingIntent.getStringExtra("CONNECTION_TYPE");
            // A missing DEVICE_ID extra yields 0.
            deviceId = launchingIntent.getLongExtra("DEVICE_ID", 0);

            // Manufacturer matches ignore case. For example, an IP connection from a device whose
            // manufacturer is "hai" becomes HAI for both connection and gateway type, and an HTTP
            // connection from "Philips" becomes PHILIPS HUE with gateway type "Philips Hue".
            if(connectionType.equals(CONNECTION_TYPE_IP) && DeviceDetails.metadata != null && (ConnectionTypeList.CONNECTION_TYPE_HAI.equalsIgnoreCase(DeviceDetails.metadata.getManufacturer()))){
                connectionType=ConnectionTypeList.CONNECTION_TYPE_HAI;
                gatewayType=ConnectionTypeList.CONNECTION_TYPE_HAI;
            }else if(connectionType.equals(CONNECTION_TYPE_HTTP) && DeviceDetails.metadata != null && (ConnectionTypeList.CONNECTION_TYPE_HONEYWELL.equalsIgnoreCase(DeviceDetails.metadata.getManufacturer()))){
                connectionType=ConnectionTypeList.CONNECTION_TYPE_HONEYWELL;
                gatewayType="Honeywell TCC";
            }
            else if(connectionType.equals(CONNECTION_TYPE_HTTP) && DeviceDetails.metadata != null && ("Philips".equalsIgnoreCase(DeviceDetails.metadata.getManufacturer()))){
                connectionType=ConnectionTypeList.CONNECTION_TYPE_PHILIPS_HUE;
                gatewayType="Philips Hue";
            }

            GatewayUIDataManager gatewayUIDataManager=GatewayUIDataManager.getGatewayUIDataManager();
            GWMetaData gatewayMetaData=gatewayUIDataManager.getGatewayMetaData(gatewayType,gatewayName);

            if(gatewayMetaData != null){
                // Serial channels are stored under "RS232" in the gateway metadata, while every
                // other connection type is looked up by its own string.
                totalChannels=gatewayMetaData.getChannelsForProtocol(connectionType.equals(CONNECTION_TYPE_SERIAL) ? "RS232" : connectionType);
            }else{
                totalChannels=0;
            }

            // With 0 or 1 channels there is nothing to choose, so the device goes to channel 1 and
            // no list is shown.
            if (totalChannels < 2) {
                attachDevicetoGateway(1);
            } else {
                loadListView();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadListView() {
        // Without a data manager the screen cannot be built, so the application is shut down.
        if (GlobalApplication.dataManager != null) {
            Utility.preventLock(this);
            setContentView(R.layout.channelselect);
            listView = (ListView) findViewById(R.id.listView);
            listViewWrapperLayout = (LinearLayout) findViewById(R.id.channelSelect);

            ImageView logo = (ImageView)findViewById(R.id.imageView);

            logo.setVisibility(View.VISIBLE);
            // A resource id above 0 means the gateway type has a logo; otherwise the image view is
            // hidden.
            int gatewayLogoId=GlobalApplication.gatewayManager.getGatewayImageResourceId(gatewayType);
            if(gatewayLogoId>0){
                logo.setImageResource(gatewayLogoId);
            }else{
                logo.setVisibility(View.GONE);
            }

            // header and subheader are parallel lists: index 0 is the title row with a null
            // subheader, and index i holds channel i, so list positions match channel numbers.
            ArrayList<String> header = new ArrayList<String>();
            ArrayList<String> subheader = new ArrayList<String>();
            ArrayList<Integer> listTypeArray = new ArrayList<Integer>();
            listTypeArray.add(0);
            header.add(CHANNEL_SELECTION_HEADER);
            subheader.add(null);

            int devicesCount = 0;
            int totalDevicesCount = 0;
            Devices devicesData = null;

            devicesData = (Devices) GlobalApplication.dataManager
                    .getDataObjectModelById(null, Devices.class,
                            "devices.xml");

            // A device counts for channel i only when its path is linked, its gateway type and
            // name match the current ones ignoring case, and its output channel equals i. For
            // example, two such devices on channel 2 give "2 Devices assigned".
            for (int i = 1; i <= totalChannels; i++) {
                devicesCount = 0;
                header.add("Channel " + i);
                if (devicesData != null) {
                    for (Device device : devicesData.getDevice()) {
                        Path path = device.getPath();
                        if ((path.isLinked())
                                && path.getGatewayType()
                                .equalsIgnoreCase(gatewayType)
                                && path.getGatewayName().equalsIgnoreCase(
                                gatewayName)
                                && path.getOutputChannel()==i
                                ) {
                            ++devicesCount;

                        }

                    }
                }

                subheader.add(devicesCount == 0 ? "No devices assigned"
                        : (devicesCount == 1 ? "1 Device assigned"
                        : (devicesCount + " Devices assigned")));
                totalDevicesCount += devicesCount;

            }
            listView.setAdapter(new GenericListAdapter(this, header,
                    listTypeArray));
            // Subheaders are shown only when at least one channel has a device; otherwise the
            // plain adapter shows just the channel names.
            if (totalDevicesCount > 0) {
                listView.setAdapter(new GenericListAdapter2(this, header,
                        subheader, listTypeArray));
            } else {
                listView.setAdapter(new GenericListAdapter(this, header,
                        listTypeArray));
            }
            listView.setOnItemClickListener(this);
        } else {
            GlobalApplication.getApplication().shutdown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the title, so a list position is the channel number itself; tapping "Channel 3"
        // at position 3 attaches to channel 3.
        int channelNumber=position;
        attachDevicetoGateway(channelNumber);
    }

    /**
     * Collects the connection settings for the device, assigns the device and, where needed, a
     * gateway to the channel, saves both stores, and replaces this screen with the next one.
     */
    private void attachDevicetoGateway(int channelNumber) {
        GatewayUIDataManager gatewayUIDataManager=GatewayUIDataManager.getGatewayUIDataManager();
        GWDetails gatewayDetails=gatewayUIDataManager.getGatewayDetails(gatewayType, gatewayName);
        // Starts as the gateway type for the connection; HTTP devices replace it with their method
        String httpMethod=GlobalApplication.gatewayManager.getGatewayType(connectionType);
        boolean isWolEnabled=false;
        String httpHeader=null;
        String basicAuth=null;
        String userName=null;
        String password=null;
        String ipAddressPath=null;
        String metaDataIpAddress=null;
        SerialMetaData serialMetaData =null;
        boolean addSerialConfig=false;
        int devicePort=0;
        String deviceProtocol=null;

        // Without device metadata, every setting below keeps its default: port 0, null strings and
        // WOL off.
        DeviceMetaData deviceMetaData=DeviceDetails.getDeviceMetadata(deviceId);
        if (deviceMetaData != null) {
            IPMetaData ipMetaData=deviceMetaData.getIPMetadata();
            HTTPMetaData httpMetaData=deviceMetaData.getHttpMetaData();
            serialMetaData=deviceMetaData.getSerialMetaData();

            if(connectionType.equals(CONNECTION_TYPE_IR)){
                // IR devices need no connection settings from the metadata
            }else if(connectionType.equals(CONNECTION_TYPE_SERIAL)){
                // Serial settings are not assigned here; the flag defers them to the background
                // configuration after the gateway exists.
                addSerialConfig=true;
            }
            else if(CONNECTION_TYPE_IP.equals(connectionType) || ConnectionTypeList.CONNECTION_TYPE_HAI.equals(connectionType)){
                devicePort=ipMetaData.getPort();
                deviceProtocol = ipMetaData.getProtocol();
                isWolEnabled=ipMetaData.isWol();
                basicAuth=ipMetaData.getAuth();
                userName=ipMetaData.getUsername();
                password=ipMetaData.getPassword();
                metaDataIpAddress=ipMetaData.getIpAddress();
            }else if(connectionType.equals(CONNECTION_TYPE_HTTP)){
                devicePort=httpMetaData.getPort();
                httpHeader=httpMetaData.getHeaders();
                isWolEnabled=httpMetaData.isWol();
                basicAuth=httpMetaData.getAuth();
                userName=httpMetaData.getUsername();
                password=httpMetaData.getPassword();
                httpMethod=httpMetaData.getMethod();
                ipAddressPath=httpMetaData.getPath();
                // Adds a leading slash so the path can be appended to an address; for example
                // "api" becomes "/api", while null, empty or "/api" stay as they are.
                if(ipAddressPath != null && !ipAddressPath.equals("") && !ipAddressPath.startsWith("/"))
                    ipAddressPath = "/" + ipAddressPath;
            }
        }

        // For HTTP, httpMethod holds the request method from metadata, while the device itself is
        // assigned with the protocol "HTTP"; for other types both values are the gateway type
        // returned by the gateway manager.
        String proxyProtocol=httpMethod;
        if(connectionType.equals(CONNECTION_TYPE_HTTP)){
            proxyProtocol=CONNECTION_TYPE_HTTP;
        }

        Intent intent;
        // Three cases: a gateway with this type and name already exists, a gateway was picked on
        // the discovery screen, or a new gateway must be created.
        if (gatewayDetails != null) {
            String deviceIPAddress=gatewayDetails.getGatewayAddress();
            int devicePortValue=gatewayDetails.getGatewayPort();
            String deviceMacAddress=gatewayDetails.getGatewayMacAddress();
            String deviceProtocolValue=gatewayDetails.getGatewayNetworkProtocol();
            String deviceSN=gatewayDetails.getGatewaySerialNumber();
            Map<Integer, Map<String, String>> serialPortDetails = gatewayDetails.getSerialPorts();
            String deviceUserName=null;
            String devicePassword=null;

            // HAI gateways use key1 and key2 in place of the user credentials
            if (gatewayDetails.getGatewayType().equals(ConnectionTypeList.CONNECTION_TYPE_HAI)) {
                deviceUserName = gatewayDetails.getKey1();
                devicePassword = gatewayDetails.getKey2();
            }
            else
            {
                deviceUserName = gatewayDetails.getGatewayUser();
                devicePassword = gatewayDetails.getGatewayUserPassword();
            }
            boolean isDeviceWolEnabled=gatewayDetails.isWOLEnabled();
            // Empty credentials are stored as null, so an empty user or password counts as none.
            if(deviceUserName != null && deviceUserName.equals(""))
                deviceUserName = null;
            if(devicePassword != null && devicePassword.equals(""))
                devicePassword = null;
            gatewayUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName, gatewayName,
                    deviceIPAddress, deviceUserName, devicePassword, deviceMacAddress, proxyProtocol, devicePortValue, channelNumber,
                    isDeviceWolEnabled, 0, deviceProtocolValue, null, deviceSN, null, serialPortDetails);
            // The device store is written before the gateways are saved.
            GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
            GlobalApplication.gatewayManager.saveGateways();

            // Philips Hue goes on to the gateway setup screen, primed through its static fields;
            // every other existing gateway leads to the devices page.
            if("Philips Hue".equals(gatewayType)){

                UserDefinedGateways.gatewayCategory = gatewayType;
                AddNewGateway.gatewayName = gatewayName;
                intent=new Intent(this,AddNewGateway.class);
            }
            else {
                intent = new Intent(this, DevicesPage.class);
            }

        }else if (DiscoveredGateways.selectedDiscoveredGateway != null) {
            UserDefinedGateways.gatewayCategory = gatewayType;
            // The name is replaced by the discovered gateway's friendly name, so the serial lookup
            // further down uses that name.
            gatewayName = DiscoveredGateways.selectedDiscoveredGateway.getFriendlyName();
            String deviceIPAddress = DiscoveredGateways.selectedDiscoveredGateway.getIpAddress();
            String deviceMacAddress = DiscoveredGateways.selectedDiscoveredGateway.getUUID();
            int devicePortValue = 0;
            if(DiscoveredGateways.selectedDiscoveredGateway.getPort() != null)
                devicePortValue = DiscoveredGateways.selectedDiscoveredGateway.getPort();
            // A negative metadata port always wins as its absolute value; otherwise the discovered
            // port is kept unless it is 0 or null. For example, discovered 8080 with metadata -80
            // gives 80, and no discovered port with metadata 9000 gives 9000.
            if(devicePort < 0)
                devicePortValue = devicePort * -1;
            else if(devicePortValue == 0)
                devicePortValue = devicePort;
            // Assign the discovered gateway with the default metadata
            if(metaDataIpAddress != null && !metaDataIpAddress.equals(""))
                deviceIPAddress = metaDataIpAddress;
            // The metadata path is appended to the address, so "host" with "/api" becomes
            // "host/api".
            if(ipAddressPath != null && !ipAddressPath.equals(""))
                deviceIPAddress = deviceIPAddress + ipAddressPath;
            // The call with id 0L records the gateway using httpMethod, and the call after it
            // assigns the real device using proxyProtocol; for HTTP these differ.
            gatewayUIDataManager.assignDevicetoGateway(0L, gatewayType, gatewayName, gatewayName, deviceIPAddress,
                    userName, password, null, httpMethod, devicePortValue, channelNumber, isWolEnabled, 0, deviceProtocol, deviceMacAddress, null, httpHeader, null);

            // Assign the discovered gateway with the current device, so that current device will be added to the HUB

            gatewayUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName, gatewayName, deviceIPAddress,
                    userName, password, null, proxyProtocol, devicePortValue, channelNumber, isWolEnabled, 0, deviceProtocol, deviceMacAddress, null, httpHeader, null);
            GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
            GlobalApplication.gatewayManager.saveGateways();

            intent = new Intent(this, DevicesPage.class);
        }
        else {
            UserDefinedGateways.gatewayCategory = gatewayType;
            // The generated name is also handed to AddNewGateway, so the next screen edits this
            // new gateway.
            gatewayName = gatewayUIDataManager.getNewGatewayName();
            // The address falls back from the metadata IP to the device's default gateway IP, and
            // the metadata path is then appended.
            String deviceIPAddress = Utility.getDefaultGatewayIp();
            if(metaDataIpAddress != null && !metaDataIpAddress.equals(""))
                deviceIPAddress = metaDataIpAddress;
            if(ipAddressPath != null && !ipAddressPath.equals(""))
                deviceIPAddress = deviceIPAddress + ipAddressPath;
            // There is no discovered port here, so the metadata port is used as is, with a
            // negative value made positive.
            if(devicePort < 0)
                devicePort=devicePort * -1;
            // Nest always uses its fixed default address, replacing any metadata address and path.
            if(connectionType.equals(ConnectionTypeList.CONNECTION_TYPE_NEST))
                deviceIPAddress = NestGateway.DEFAULT_ADDRESS;

            // Register the new gateway, then assign the current device to it
            gatewayUIDataManager.assignDevicetoGateway(0L, gatewayType, gatewayName, gatewayName,
                    deviceIPAddress, userName, password, null, httpMethod, devicePort, channelNumber, isWolEnabled, 0, deviceProtocol, null,null,httpHeader,null);

            gatewayUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName, gatewayName,
                    deviceIPAddress, userName, password, null, proxyProtocol, devicePort, channelNumber, isWolEnabled, 0, deviceProtocol, null, null, httpHeader,null);
            GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
            GlobalApplication.gatewayManager.saveGateways();

            AddNewGateway.gatewayName = gatewayName;

            intent = new Intent(this, AddNewGateway.class);
        }

        // Runs after the assignment so the lookup by type and name finds the gateway just saved.
        // Configuration runs on its own thread; a failure is only printed, and the screen change
        // goes ahead either way.
        if(addSerialConfig && serialMetaData != null){
            GWDetails serialGatewayDetails=gatewayUIDataManager.getGatewayDetails(gatewayType, gatewayName);
            // Anonymous classes may capture only final locals, hence these copies.
            final SerialMetaData finalSerialMetaData=serialMetaData;
            final GWDetails gatewayDetails1=serialGatewayDetails;
            // The channel number is passed on as the device's RF address.
            final int deviceRfAddress=channelNumber;
            new Thread(new Runnable() {
                public void run() {
                    try{
                        finalSerialMetaData.configureGateway(gatewayDetails1, deviceRfAddress);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

        StartApplicationLaunch.isAppActivity=true;
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back skips the channel
        // choice.
        this.finish();
    }
}
