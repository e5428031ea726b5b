package com.lanrozo.datamanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class GWDetails holds information about the Gateway.
 *
 */
public class GWDetails{
	
	/** The gateway ip address. */
	private String gatewayIP;
	
	/** The gateway port. */
	private int gatewayPort;
	
	/** The gateway password. */
	private String gatewayPassword;
	
	/** The gateway user name. */
	private String gatewayUser;
	
	/** The gateway name. */
	private String gatewayName;
	
	/** The gateway type. */
	private String gatewayType;
	
	/** The http protocol. */
	private int httpProtocol;
	
	/** The gateway devices list. */
	private ArrayList<DeviceDetails> gatewayDevices = null;
	
	/** The mac address. */
	private String macAddress;
	
	/** The wol delay. */
	private int wolDelay = 0;
	
	/** The network protocol. */
	private int networkProtocol;
	
	/** The uu id. */
	private String uuId;

	/** The enable wol.  If true wol is enabled else not. */
	private boolean enableWOL;
	
	/** The gateway serial number. */
	private String gatewaySerialNumber;
	
	/**
	 * Not set by most constructors; stays null unless given to the last constructor or the setter.
	 */
	private Map<Integer, Map<String, String>> serialPorts;
	
	private String headers;
	/**
	 * Instantiates a new gW details.
	 *
	 * @param gatewayType the gateway type
	 * @param gatewayName the gateway name
	 * @param gatewayIP the gateway ip
	 * @param gatewayPort the gateway port
	 * @param gatewayUser the gateway user
	 * @param gatewayPassword the gateway password
	 * @param macAddress the mac address
	 * @param httpProtocol the http protocol
	 * @param enableWOL the enable wol
	 * @param wolDelay the wol delay
	 * @param devices the devices
	 */
	public GWDetails(String gatewayType,String gatewayName,String gatewayIP,int gatewayPort,String gatewayUser,String gatewayPassword,String macAddress,int httpProtocol,boolean enableWOL,int wolDelay,ArrayList<DeviceDetails> devices) {
		// Constructors chain, each adding one field to the previous one. Fields a constructor does
		// not take keep Java defaults: null, 0 or false. The device list is stored as passed, so
		// later changes to it show up in getGatewayProtocols and getGatewayChannels.
		this.gatewayType = gatewayType;
		this.gatewayName = gatewayName;
		this.gatewayIP = gatewayIP;
		this.gatewayPort = gatewayPort;
		this.macAddress = macAddress;
		this.enableWOL = enableWOL;
		this.wolDelay = wolDelay;
		this.gatewayDevices = devices;
		this.httpProtocol = httpProtocol;
		this.gatewayPassword = gatewayPassword;
		this.gatewayUser = gatewayUser;
	}
	
	/**
	 * Instantiates a new gW details.
	 *
	 * @param gatewayType the gateway type
	 * @param gatewayName the gateway name
	 * @param gatewayIP the gateway ip
	 * @param gatewayPort the gateway port
	 * @param gatewayUser the gateway user
	 * @param gatewayPassword the gateway password
	 * @param macAddress the mac address
	 * @param httpProtocol the http protocol
	 * @param enableWOL the enable wol
	 * @param wolDelay the wol delay
	 * @param devices the devices
	 * @param networkProtocol the network protocol
	 */
	public GWDetails(String gatewayType, String gatewayName,String gatewayIP, int gatewayPort, String gatewayUser, String gatewayPassword, String macAddress,int httpProtocol, boolean enableWOL, int wolDelay, ArrayList<DeviceDetails> devices, int networkProtocol) {
		// Constructors without networkProtocol leave it 0, which reads as "TCP".
		this(gatewayType, gatewayName,gatewayIP, gatewayPort, gatewayUser, gatewayPassword,macAddress,httpProtocol, enableWOL, wolDelay, devices);
		this.networkProtocol = networkProtocol;
	}
	/**
	 * Instantiates a new gW details.
	 * 
	 * @param gatewayType the gateway type
	 * @param gatewayName the gateway name
	 * @param gatewayIP the gateway ip
	 * @param gatewayPort the gateway port
	 * @param gatewayUser the gateway user
	 * @param gatewayPassword the gateway password
	 * @param macAddress the mac address
	 * @param httpProtocol the http protocol
	 * @param enableWOL the enable wol
	 * @param wolDelay the wol delay
	 * @param devices the devices
	 * @param networkProtocol the network protocol
	 * @param uuId the uu id
	 */
	public GWDetails(String gatewayType, String gatewayName,String gatewayIP, int gatewayPort, String gatewayUser, String gatewayPassword, String macAddress,int httpProtocol, boolean enableWOL, int wolDelay, ArrayList<DeviceDetails> devices,
			int networkProtocol, String uuId) {
		this(gatewayType, gatewayName,gatewayIP, gatewayPort, gatewayUser, gatewayPassword,macAddress,httpProtocol, enableWOL, wolDelay, devices, networkProtocol);
		this.uuId = uuId;
	}
	/**
	 * Instantiates a new gW details.
	 * 
	 * @param gatewayType the gateway type
	 * @param gatewayName the gateway name
	 * @param gatewayIP the gateway ip
	 * @param gatewayPort the gateway port
	 * @param gatewayUser the gateway user
	 * @param gatewayPassword the gateway password
	 * @param macAddress the mac address
	 * @param httpProtocol the http protocol
	 * @param enableWOL the enable wol
	 * @param wolDelay the wol delay
	 * @param devices the devices
	 * @param networkProtocol the network protocol
	 * @param uuId the uu id
	 * @param gatewaySerialNumber the gateway serial number
	 */
	public GWDetails(String gatewayType, String gatewayName,String gatewayIP, int gatewayPort, String gatewayUser, String gatewayPassword, String macAddress,int httpProtocol, boolean enableWOL, int wolDelay, ArrayList<DeviceDetails> devices,
			int networkProtocol, String uuId, String gatewaySerialNumber) {
		this(gatewayType, gatewayName,gatewayIP, gatewayPort, gatewayUser, gatewayPassword,macAddress,httpProtocol, enableWOL, wolDelay, devices, networkProtocol, uuId);
		this.gatewaySerialNumber = gatewaySerialNumber;
	}
	
	/**
	 * Instantiates a new gW details.
	 * 
	 * @param gatewayType the gateway type
	 * @param gatewayName the gateway name
	 * @param gatewayIP the gateway ip
	 * @param gatewayPort the gateway port
	 * @param gatewayUser the gateway user
	 * @param gatewayPassword the gateway password
	 * @param macAddress the mac address
	 * @param httpProtocol the http protocol
	 * @param enableWOL the enable wol
	 * @param wolDelay the wol delay
	 * @param devices the devices
	 * @param networkProtocol the network protocol
	 * @param uuId the uu id
	 * @param gatewaySerialNumber the gateway serial number
	 * @param headers the headers
	 */
	public GWDetails(String gatewayType, String gatewayName,String gatewayIP, int gatewayPort, String gatewayUser, String gatewayPassword, String macAddress,int httpProtocol, boolean enableWOL, int wolDelay, ArrayList<DeviceDetails> devices,
			int networkProtocol, String uuId, String gatewaySerialNumber,String headers) {
		this(gatewayType, gatewayName,gatewayIP, gatewayPort, gatewayUser, gatewayPassword,macAddress,httpProtocol, enableWOL, wolDelay, devices, networkProtocol, uuId,gatewaySerialNumber);
		this.headers = headers;
	}
	
	public GWDetails(String gatewayType, String gatewayName,String gatewayIP, int gatewayPort, String gatewayUser, String gatewayPassword, String macAddress,int httpProtocol, boolean enableWOL, int wolDelay, ArrayList<DeviceDetails> devices,
			int networkProtocol, String uuId, String gatewaySerialNumber,String headers,Map<Integer, Map<String, String>> serialPorts) {
		this(gatewayType, gatewayName,gatewayIP, gatewayPort, gatewayUser, gatewayPassword,macAddress,httpProtocol, enableWOL, wolDelay, devices, networkProtocol, uuId,gatewaySerialNumber,headers);
		this.serialPorts = serialPorts;
	}
	
	
	/** Gets the gateway address. 
	 * 
	 * @return gateway IP Address 
	 */
	public String getGatewayAddress(){
		return this.gatewayIP;
	}
	
	/**
	 * Get Gateway name
	 * @return Gateway name
	 */
	public String getGatewayName() {
		return this.gatewayName;
	}
	/**
	 * Get Gateway Type
	 * @return Gateway type
	 */
	public String getGatewayType() {
		return this.gatewayType;
	}
	
	/** Gets the gateway user name for the gateway.
	 * 
	 * @return gateway User 
	 */
	public String getGatewayUser(){
		return this.gatewayUser;
	}
	
	/** Gets the gateway password for the gateway.
	 * 
	 * @return gateway Password 
	 */
	public String getGatewayUserPassword(){
		return this.gatewayPassword;
	}
	
	/** Gets the gateway mac Address.
	 * 
	 * @return Gateway MAC Address 
	 */
	public String getGatewayMacAddress(){
		return this.macAddress;
	}
	
	/** Checks whether the WOL option is enabled or not.
	 * 
	 * @return true If WOL option is enabled, false IF one is not enabled.
	 */
	public boolean isWOLEnabled(){
		return this.enableWOL;
	}
	
	/** Gets the WOL Delay.
	 * 
	 * @return WOL delay 
	 */
	public int getWOLDelay(){
		return this.wolDelay;
	}
	
	/**
	 * Gets the key1.
	 * 
	 * @return the key1
	 */
	public String getKey1(){
		
		// The match is case-sensitive and exact, and a null gatewayType throws
		// NullPointerException. For any other type the result is null.
		return (this.gatewayType.equals("HAI"))?this.gatewayUser:null;
		
	}
	
	/**
	 * Gets the key2.
	 *
	 * @return the key2
	 */
	public String getKey2(){
		
		return (this.gatewayType.equals("HAI"))?this.gatewayPassword:null;
	}
	
	/**
	 * Gets the gateway serial number.
	 *
	 * @return the gateway serial number
	 */
	public String getGatewaySerialNumber(){
		// Only for the exact type "Nest"; otherwise null even if a serial number was given.
		return (this.gatewayType.equals("Nest"))?this.gatewaySerialNumber:null;
	}
	
	/**
	 * Gets the serial ports.
	 *
	 * @return the serial ports
	 */
	public Map<Integer, Map<String, String>> getSerialPorts() {
		return serialPorts;
	}

	/**
	 * Sets the serial ports.
	 *
	 * @param serialPorts the serial ports
	 */
	public void setSerialPorts(Map<Integer, Map<String, String>> serialPorts) {
		this.serialPorts = serialPorts;
	}

	/**
	 * Gets the gateway port.
	 *
	 * @return the gateway port
	 */
	public int getGatewayPort(){
		return this.gatewayPort;
	}
	
	/**
	 * Gets the gateway http type.
	 *
	 * @return GET, POST.. 
	 */
	public String getGatewayHttpType(){
		// Unknown codes fall back to "GET", so only 1 and 2 change the method.
		switch (httpProtocol) {
		case 0:
			return "GET";
			
		case 1:
			return "POST";
			
		case 2:
			return "PUT";
	
		default:
			return "GET";
		}
	}
	

	/**
	 * Gets the gateway network protocol.
	 *
	 * @return TCP, UDP.. 
	 */
	public String getGatewayNetworkProtocol(){
		// Any code other than 1 yields "TCP".
		switch (networkProtocol) {
		case 0:
			return "TCP";
			
		case 1:
			return "UDP";
	
		default:
			return "TCP";
		}
	}
	
	/**
	 * Gets the gateway protocols.
	 *
	 * @return the gateway protocols
	 */
	public ArrayList<String> getGatewayProtocols(){
		ArrayList<String> protocols = new ArrayList<String>();
		
		// A null list gives an empty list. A null element inside the list throws
		// NullPointerException in the loop.
		if(this.gatewayDevices==null) return protocols;
		
    	for (int i = 0; i < this.gatewayDevices.size(); i++) {
    		DeviceDetails device = this.gatewayDevices.get(i);
    		// Keeps first-seen order with no duplicates. The match is case-sensitive, unlike the
    		// protocol match in getGatewayChannels, and a null protocol can appear once.
    		if(!protocols.contains(device.getDeviceProtocol())){
    			protocols.add(device.getDeviceProtocol());
    		}
    	}
		
		return protocols;
	}
	
	/**
	 * Gets the uUID.
	 *
	 * @return UUID 
	 */
	public String getUUID(){
		return this.uuId;
	}

	public void setUUID(String uuId) {
		this.uuId = uuId;
	}
	/**
	 * Gets the gateway channels.
	 *
	 * @return list of available serial channel
	 */
	public HashMap<Integer, HashMap<Long, String>> getGatewayChannels(String protocol){
		// Returns channel number → (device id → device name) for devices whose protocol matches
		// ignoring case. Devices with no channel or channel 0 are left out.
		HashMap<Integer, HashMap<Long, String>> channels = new HashMap<Integer, HashMap<Long,String>>();
		
		if(protocol==null) return channels;
		
		Integer channelVaule = 0;
		// channel of the previous matching device; a new device map starts when it changes
		int lastChannel = 0;
		HashMap<Long, String> channelDevices = null;
		if(this.gatewayDevices==null) return channels;
		for (int i = 0; i < this.gatewayDevices.size(); i++) {
			DeviceDetails device = this.gatewayDevices.get(i);
			if(device==null) continue;
			if(device.getDeviceProtocol()==null) continue;
			if(!protocol.equalsIgnoreCase(device.getDeviceProtocol())) continue;
			if(device.getDeviceChannel()==null) continue;
			// Integer compared with int below is unboxed, so the comparisons are by value.
			channelVaule = Integer.valueOf(device.getDeviceChannel());
			if(channelVaule == 0) continue;
			// Devices on the same channel need not be adjacent. For channels 1,1,2,1, the last device
			// is added to the map already stored under key 1.
			if(channelVaule!=lastChannel) {
				channelDevices = channels.get(channelVaule);
				if(channelDevices==null) channelDevices = new HashMap<Long, String>();
			}
			long deviceId = device.getDeviceId();
			String deviceName = device.getDeviceName();
			// Never null here: lastChannel starts at 0 and channel 0 is skipped, so the first
			// match always creates a map. A repeated device id keeps the last name.
			channelDevices.put(deviceId, deviceName);
			if(channelVaule!=lastChannel){
				channels.put(channelVaule, channelDevices);
				lastChannel = channelVaule;
			}
		}
		return channels;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
}
