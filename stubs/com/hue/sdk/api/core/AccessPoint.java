/*
 * Stand-in for the light-bridge SDK's access point (com.hue.sdk.api.core.AccessPoint, named
 * com.d.a.a.a.a_2 in some callers): a bridge found on the network or to connect to, by its address
 * (an IP address or host, with ":port" when the bridge does not listen on 80), the username to use
 * and the bridge's id. Two access points are equal when their addresses are.
 */
package com.hue.sdk.api.core;

public class AccessPoint {

	private String ipAddress;
	private String username;
	private String bridgeId;

	public AccessPoint() {
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The bridge's id (or its MAC address when it reports no id), as the bridge reports it. */
	public String getBridgeId() {
		return bridgeId;
	}

	public void setBridgeId(String bridgeId) {
		this.bridgeId = bridgeId;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AccessPoint)) {
			return false;
		}
		String otherAddress = ((AccessPoint) other).ipAddress;
		return ipAddress == null ? otherAddress == null : ipAddress.equals(otherAddress);
	}

	@Override
	public int hashCode() {
		return ipAddress == null ? 0 : ipAddress.hashCode();
	}
}
