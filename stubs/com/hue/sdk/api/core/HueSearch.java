/*
 * Stand-in for the light-bridge SDK's bridge search (com.hue.sdk.api.core.HueSearch, named
 * com.d.a.a.a.b_2 in some callers), part of the HueSdk stand-in. It finds bridges on the local
 * network by UPnP (an SSDP M-SEARCH) and by an IP scan of the local /24 networks, each candidate
 * confirmed by its public configuration (GET /api/config). There is no vendor portal here, so a
 * portal search finds nothing. Results go to the listeners: onAccessPointsFound, or
 * onError(HueSdk.BRIDGES_NOT_FOUND) when nothing was found.
 */
package com.hue.sdk.api.core;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HueSearch {

	private static final String LOG_TAG = "HueSearch";

	private static final String SSDP_ADDRESS = "239.255.255.250";
	private static final int SSDP_PORT = 1900;
	private static final int SSDP_WAIT_MS = 4000;
	private static final String M_SEARCH = "M-SEARCH * HTTP/1.1\r\n"
			+ "HOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\n"
			+ "MAN: \"ssdp:discover\"\r\n"
			+ "MX: 3\r\n"
			+ "ST: upnp:rootdevice\r\n\r\n";
	private static final Pattern BRIDGE_ID_HEADER = Pattern.compile("(?im)^hue-bridgeid:\\s*(\\S+)");
	private static final int SCAN_THREADS = 32;
	private static final int SCAN_CONNECT_TIMEOUT_MS = 500;
	private static final int SCAN_READ_TIMEOUT_MS = 1500;

	private final HueSdk sdk;

	HueSearch(HueSdk sdk) {
		this.sdk = sdk;
	}

	public void startSearch(boolean upnp, boolean portal) {
		startSearch(upnp, portal, false);
	}

	/** Searches in the background by the chosen ways, in this order, and reports once at the end. */
	public void startSearch(final boolean upnp, final boolean portal, final boolean ipScan) {
		sdk.executor.submit(new Runnable() {
			@Override
			public void run() {
				Map<String, AccessPoint> found = new LinkedHashMap<String, AccessPoint>();
				if (upnp) {
					upnpSearch(found);
				}
				if (ipScan) {
					ipScan(found);
				}
				if (found.isEmpty()) {
					sdk.notifyError(HueSdk.BRIDGES_NOT_FOUND, "No bridge found");
				} else {
					sdk.notifyAccessPointsFound(new ArrayList<AccessPoint>(found.values()));
				}
			}
		});
	}

	private void upnpSearch(Map<String, AccessPoint> found) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] request = M_SEARCH.getBytes("US-ASCII");
			socket.send(new DatagramPacket(request, request.length, new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT)));
			long deadline = System.currentTimeMillis() + SSDP_WAIT_MS;
			byte[] buffer = new byte[2048];
			while (true) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				socket.setSoTimeout((int) left);
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					break;
				}
				String text = new String(answer.getData(), 0, answer.getLength(), "US-ASCII");
				Matcher id = BRIDGE_ID_HEADER.matcher(text);
				boolean isBridge = id.find() || text.contains("IpBridge");
				String address = answer.getAddress().getHostAddress();
				if (!isBridge || found.containsKey(address)) {
					continue;
				}
				AccessPoint accessPoint = identify(address, HueSdk.CONNECT_TIMEOUT_MS, HueSdk.READ_TIMEOUT_MS);
				if (accessPoint == null) {
					// Answered the search as a bridge but not the configuration request: keep it
					// with the id from its answer.
					accessPoint = new AccessPoint();
					accessPoint.setIpAddress(address);
					id.reset();
					accessPoint.setBridgeId(id.find() ? id.group(1) : null);
				}
				found.put(address, accessPoint);
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "UPnP search failed", e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	/** Asks every other address of each local /24 IPv4 network for a bridge configuration. */
	private void ipScan(Map<String, AccessPoint> found) {
		Set<String> own = new LinkedHashSet<String>();
		Set<String> prefixes = new LinkedHashSet<String>();
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						String text = address.getHostAddress();
						own.add(text);
						prefixes.add(text.substring(0, text.lastIndexOf('.') + 1));
					}
				}
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "No network interfaces", e);
			return;
		}
		ExecutorService scanners = Executors.newFixedThreadPool(SCAN_THREADS);
		try {
			List<Future<AccessPoint>> answers = new ArrayList<Future<AccessPoint>>();
			for (String prefix : prefixes) {
				for (int host = 1; host < 255; host++) {
					final String address = prefix + host;
					if (own.contains(address) || found.containsKey(address)) {
						continue;
					}
					answers.add(scanners.submit(new java.util.concurrent.Callable<AccessPoint>() {
						@Override
						public AccessPoint call() {
							return identify(address, SCAN_CONNECT_TIMEOUT_MS, SCAN_READ_TIMEOUT_MS);
						}
					}));
				}
			}
			for (Future<AccessPoint> answer : answers) {
				try {
					AccessPoint accessPoint = answer.get();
					if (accessPoint != null) {
						found.put(accessPoint.getIpAddress(), accessPoint);
					}
				} catch (Exception e) {
					Log.w(LOG_TAG, "IP scan failed", e);
				}
			}
		} finally {
			scanners.shutdownNow();
		}
	}

	/** An access point for the address when a bridge answers there with its configuration, else null. */
	private static AccessPoint identify(String address, int connectTimeout, int readTimeout) {
		try {
			Object config = HueSdk.parse(HueSdk.request("GET", address, "/api/config", null, connectTimeout, readTimeout));
			if (!(config instanceof JSONObject)) {
				return null;
			}
			JSONObject object = (JSONObject) config;
			if (!object.has("bridgeid") && !(object.has("mac") && object.has("apiversion"))) {
				return null;
			}
			AccessPoint accessPoint = new AccessPoint();
			accessPoint.setIpAddress(address);
			accessPoint.setBridgeId(HueSdk.bridgeId(object));
			return accessPoint;
		} catch (Exception e) {
			return null;
		}
	}
}
