/*
 * Stand-in for the light-bridge SDK's bridge (com.hue.sdk.model.Bridge, named com.d.a.b.b_2 and
 * com.sdk.core.model.Bridge elsewhere): a bridge this app is connected to, with its network address
 * and the username it is paired under.
 */
package com.hue.sdk.model;

import com.hue.sdk.api.core.AccessPoint;

public class Bridge {

	private final AccessPoint accessPoint;
	private final BridgeInfo bridgeInfo;
	/** Set by the heartbeat while the bridge does not answer. */
	private boolean connectionLost = false;

	public Bridge(AccessPoint accessPoint) {
		this.accessPoint = accessPoint;
		this.bridgeInfo = new BridgeInfo(new NetworkInfo(accessPoint.getIpAddress()));
	}

	public BridgeInfo getBridgeInfo() {
		return bridgeInfo;
	}

	/** The access point (address, username, bridge id) this bridge was connected through. */
	public AccessPoint getAccessPoint() {
		return accessPoint;
	}

	public String getUsername() {
		return accessPoint.getUsername();
	}

	public boolean isConnectionLost() {
		return connectionLost;
	}

	public void setConnectionLost(boolean connectionLost) {
		this.connectionLost = connectionLost;
	}

	public static class BridgeInfo {

		private final NetworkInfo networkInfo;

		BridgeInfo(NetworkInfo networkInfo) {
			this.networkInfo = networkInfo;
		}

		public NetworkInfo getNetworkInfo() {
			return networkInfo;
		}
	}

	public static class NetworkInfo {

		private final String ipAddress;

		NetworkInfo(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		/** The address as given to connect, with ":port" when it names one. */
		public String getIpAddress() {
			return ipAddress;
		}
	}
}
