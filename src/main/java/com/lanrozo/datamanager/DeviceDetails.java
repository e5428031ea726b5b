/*
 * Holds a device's id, name, protocol and channel, with no setters; the channel becomes "1" when
 * none is given.
 */
package com.lanrozo.datamanager;

public class DeviceDetails {
	
	private String deviceName;
	private String deviceProtocol;
	private String deviceChannel;
	private long deviceId;
	
	public DeviceDetails(long id, String deviceName, String deviceProtocol, String deviceChannel) {
		
		this.deviceName = deviceName;
		this.deviceProtocol = deviceProtocol;
		// Only null or "" is replaced with "1"; other text, even " ", is kept as given.
		this.deviceChannel = (deviceChannel == null || deviceChannel.equals("")) ? "1" : deviceChannel;
		this.deviceId = id;				
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceProtocol() {
		return deviceProtocol;
	}

	public String getDeviceChannel() {
		return deviceChannel;
	}	

	public long getDeviceId() {
		return deviceId;
	}
	
}
