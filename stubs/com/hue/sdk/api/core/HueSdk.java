/*
 * Stand-in for the light-bridge SDK's entry class (com.hue.sdk.api.core.HueSdk, named
 * com.d.a.a.a.c_2 in some callers). A small working replacement that speaks the bridge's HTTP/JSON
 * interface itself: finding bridges (HueSearch), connecting to a bridge at an address, push-link
 * pairing and the heartbeat that reports a lost or resumed connection. Listeners are called on the
 * SDK's own background threads.
 */
package com.hue.sdk.api.core;

import android.util.Log;

import com.d.a.a.a.heartbeat.HeartbeatTask.HeartbeatType;
import com.d.a.a.a.heartbeat.HeartbeatTimer;
import com.hue.sdk.model.Bridge;
import com.hue.sdk.model.ParsingError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class HueSdk {

	private static final String LOG_TAG = "HueSdk";

	/** onError code: a pairing request was refused for another reason than the unpressed button. */
	public static final int AUTHENTICATION_FAILED = 1;
	/** onError code: the bridge at the address did not answer. */
	public static final int BRIDGE_NOT_RESPONDING = 46;
	/** onError code: a search found no bridge. */
	public static final int BRIDGES_NOT_FOUND = 1157;
	/** onError code: the bridge's link button was not pressed in time. */
	public static final int PUSHLINK_AUTHENTICATION_FAILED = 1158;

	/** The kind of search getSearch hands out: bridges. */
	public static final byte SEARCH_BRIDGE = 1;

	/** The bridge's error type for an unknown username. */
	static final int ERROR_UNAUTHORIZED_USER = 1;
	/** The bridge's error type for a pairing request while its link button is not pressed. */
	static final int ERROR_LINK_BUTTON_NOT_PRESSED = 101;

	static final int CONNECT_TIMEOUT_MS = 3000;
	static final int READ_TIMEOUT_MS = 5000;
	/** How long push-link pairing waits for the link button. */
	static final long PUSHLINK_TIMEOUT_MS = 30000;
	static final long PUSHLINK_RETRY_MS = 1000;

	private static HueSdk instance;

	private String appName = "";
	private String deviceName = "";
	private final NotificationManager notificationManager = new NotificationManager();
	private final List<AccessPoint> accessPointsFound = Collections.synchronizedList(new ArrayList<AccessPoint>());
	private final List<AccessPoint> disconnectedAccessPoints = Collections.synchronizedList(new ArrayList<AccessPoint>());
	private final Map<String, Long> lastConnectedTimes = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Connected bridges by address. */
	private final Map<String, Bridge> bridges = Collections.synchronizedMap(new HashMap<String, Bridge>());
	private final Set<Bridge> heartbeatBridges = new HashSet<Bridge>();
	private HeartbeatTimer heartbeatTimer;
	private AccessPoint accessPoint;
	private Bridge selectedBridge;
	private Future<?> pushlink;
	final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, LOG_TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Makes a new SDK instance, which getInstance returns from then on. */
	public static synchronized HueSdk create() {
		instance = new HueSdk();
		return instance;
	}

	public static synchronized HueSdk getInstance() {
		if (instance == null) {
			instance = new HueSdk();
		}
		return instance;
	}

	/** The application part of the name this app pairs under. */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** The device part of the name this app pairs under. */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	/** A search of the given kind (SEARCH_BRIDGE), or null for any other kind. */
	public Object getSearch(byte searchType) {
		return searchType == SEARCH_BRIDGE ? new HueSearch(this) : null;
	}

	/** The bridges the last search found; a list the caller may change. */
	public List<AccessPoint> getAccessPointsFound() {
		return accessPointsFound;
	}

	/** The access point push-link pairing is for. */
	public void setAccessPoint(AccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	public AccessPoint getAccessPoint() {
		return accessPoint;
	}

	public Bridge getSelectedBridge() {
		return selectedBridge;
	}

	public void setSelectedBridge(Bridge selectedBridge) {
		this.selectedBridge = selectedBridge;
	}

	/** Last time each bridge (by address) was seen connected; kept by the callers. */
	public Map<String, Long> getLastConnectedTimes() {
		return lastConnectedTimes;
	}

	/** Access points whose connection was lost; kept by the callers. */
	public List<AccessPoint> getDisconnectedAccessPoints() {
		return disconnectedAccessPoints;
	}

	/** True while a bridge at the access point's address is connected and answering. */
	public boolean isConnected(AccessPoint accessPoint) {
		Bridge bridge = bridges.get(accessPoint.getIpAddress());
		return bridge != null && !bridge.isConnectionLost();
	}

	/**
	 * Connects in the background to the bridge at the access point's address under its username:
	 * onBridgeConnected when the bridge knows the username, onAuthenticationRequired when it does
	 * not, onError(BRIDGE_NOT_RESPONDING) when it does not answer.
	 */
	public void connect(final AccessPoint accessPoint) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				connectNow(accessPoint);
			}
		});
	}

	/** Forgets a connected bridge and stops its heartbeat. */
	public void removeBridge(Bridge bridge) {
		synchronized (this) {
			if (heartbeatTimer != null) {
				heartbeatTimer.stopAll(bridge);
			}
			heartbeatBridges.remove(bridge);
		}
		bridges.remove(bridge.getBridgeInfo().getNetworkInfo().getIpAddress());
		if (selectedBridge == bridge) {
			selectedBridge = null;
		}
	}

	/** Polls the bridge's configuration every interval milliseconds (at least 1000). */
	public synchronized void enableHeartbeat(Bridge bridge, long interval) {
		if (heartbeatTimer == null) {
			heartbeatTimer = new HeartbeatTimer();
		}
		heartbeatTimer.startHeartbeat(bridge, interval, HeartbeatType.FULL_CONFIG);
		heartbeatBridges.add(bridge);
	}

	public synchronized void disableAllHeartbeat() {
		if (heartbeatTimer != null) {
			for (Bridge bridge : heartbeatBridges) {
				heartbeatTimer.stopAll(bridge);
			}
		}
		heartbeatBridges.clear();
	}

	/**
	 * Push-link pairing in the background: asks the bridge for a new username until its link
	 * button is pressed, then connects under that username (onBridgeConnected). When the button
	 * is not pressed within 30 seconds: onError(PUSHLINK_AUTHENTICATION_FAILED).
	 */
	public synchronized void startPushlinkAuthentication(final AccessPoint accessPoint) {
		stopPushlinkAuthentication();
		pushlink = executor.submit(new Runnable() {
			@Override
			public void run() {
				pushlinkNow(accessPoint);
			}
		});
	}

	public synchronized void stopPushlinkAuthentication() {
		if (pushlink != null) {
			pushlink.cancel(true);
			pushlink = null;
		}
	}

	/**
	 * One heartbeat of a connected bridge (HeartbeatTask): onConnectionLost when a bridge that
	 * answered stops answering, onConnectionResumed when it answers again.
	 */
	public void heartbeat(Bridge bridge) {
		boolean answering;
		try {
			Object config = parse(request("GET", bridge.getAccessPoint().getIpAddress(),
					"/api/" + bridge.getUsername() + "/config", null));
			answering = isAuthorizedConfig(config);
		} catch (IOException e) {
			answering = false;
		} catch (JSONException e) {
			answering = false;
		}
		boolean changed;
		synchronized (bridge) {
			changed = bridge.isConnectionLost() == answering;
			bridge.setConnectionLost(!answering);
		}
		if (!changed) {
			return;
		}
		if (answering) {
			Log.v(LOG_TAG, "Connection resumed: " + bridge.getAccessPoint().getIpAddress());
			for (HueSdkListener listener : notificationManager.listeners) {
				listener.onConnectionResumed(bridge);
			}
		} else {
			Log.v(LOG_TAG, "Connection lost: " + bridge.getAccessPoint().getIpAddress());
			for (HueSdkListener listener : notificationManager.listeners) {
				listener.onConnectionLost(bridge.getAccessPoint());
			}
		}
	}

	private void connectNow(AccessPoint accessPoint) {
		Object config;
		try {
			config = parse(request("GET", accessPoint.getIpAddress(),
					"/api/" + accessPoint.getUsername() + "/config", null));
		} catch (IOException e) {
			Log.w(LOG_TAG, "Bridge not responding: " + accessPoint.getIpAddress(), e);
			notifyError(BRIDGE_NOT_RESPONDING, "Bridge not responding");
			return;
		} catch (JSONException e) {
			notifyParsingError(e);
			return;
		}
		if (!isAuthorizedConfig(config)) {
			for (HueSdkListener listener : notificationManager.listeners) {
				listener.onAuthenticationRequired(accessPoint);
			}
			return;
		}
		if (accessPoint.getBridgeId() == null) {
			accessPoint.setBridgeId(bridgeId((JSONObject) config));
		}
		Bridge bridge = new Bridge(accessPoint);
		bridges.put(accessPoint.getIpAddress(), bridge);
		for (HueSdkListener listener : notificationManager.listeners) {
			listener.onBridgeConnected(bridge, accessPoint.getUsername());
		}
	}

	private void pushlinkNow(AccessPoint accessPoint) {
		String body;
		try {
			body = new JSONObject().put("devicetype", deviceType()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		long deadline = System.currentTimeMillis() + PUSHLINK_TIMEOUT_MS;
		while (System.currentTimeMillis() < deadline) {
			Object answer;
			try {
				answer = parse(request("POST", accessPoint.getIpAddress(), "/api", body));
			} catch (IOException e) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				Log.w(LOG_TAG, "Bridge not responding: " + accessPoint.getIpAddress(), e);
				notifyError(BRIDGE_NOT_RESPONDING, "Bridge not responding");
				return;
			} catch (JSONException e) {
				notifyParsingError(e);
				return;
			}
			JSONObject first = answer instanceof JSONArray ? ((JSONArray) answer).optJSONObject(0) : null;
			JSONObject success = first == null ? null : first.optJSONObject("success");
			JSONObject error = first == null ? null : first.optJSONObject("error");
			if (success != null && success.has("username")) {
				accessPoint.setUsername(success.optString("username"));
				connectNow(accessPoint);
				return;
			}
			if (error == null || error.optInt("type") != ERROR_LINK_BUTTON_NOT_PRESSED) {
				notifyError(AUTHENTICATION_FAILED, error != null ? error.optString("description")
						: "Unexpected answer to the pairing request");
				return;
			}
			try {
				Thread.sleep(PUSHLINK_RETRY_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		notifyError(PUSHLINK_AUTHENTICATION_FAILED, "The link button was not pressed");
	}

	/** "app#device" within the bridge's limits of 20 and 19 characters. */
	private String deviceType() {
		String app = appName == null ? "" : appName;
		String device = deviceName == null ? "" : deviceName;
		return app.substring(0, Math.min(20, app.length())) + "#"
				+ device.substring(0, Math.min(19, device.length()));
	}

	/**
	 * A configuration answered under a known username holds the bridge's whitelist. An unknown
	 * username gets an error list, or on newer bridges only the public part of the configuration.
	 */
	static boolean isAuthorizedConfig(Object config) {
		return config instanceof JSONObject && ((JSONObject) config).has("whitelist");
	}

	static String bridgeId(JSONObject config) {
		String id = config.optString("bridgeid", "");
		return id.length() > 0 ? id : config.optString("mac", null);
	}

	void notifyError(int code, String message) {
		for (HueSdkListener listener : notificationManager.listeners) {
			listener.onError(code, message);
		}
	}

	private void notifyParsingError(JSONException e) {
		List<ParsingError> errors = Collections.singletonList(new ParsingError(e.getMessage()));
		for (HueSdkListener listener : notificationManager.listeners) {
			listener.onParsingErrors(errors);
		}
	}

	void notifyAccessPointsFound(List<AccessPoint> found) {
		synchronized (accessPointsFound) {
			accessPointsFound.clear();
			accessPointsFound.addAll(found);
		}
		for (HueSdkListener listener : notificationManager.listeners) {
			listener.onAccessPointsFound(new ArrayList<AccessPoint>(found));
		}
	}

	static Object parse(String body) throws JSONException {
		return new JSONTokener(body).nextValue();
	}

	/** One HTTP request to http://address/path with a JSON body (or none); returns the answer. */
	static String request(String method, String address, String path, String body) throws IOException {
		return request(method, address, path, body, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
	}

	static String request(String method, String address, String path, String body,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + path).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " without a body");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Keeps the listeners the SDK calls. */
	public static class NotificationManager {

		final List<HueSdkListener> listeners = new CopyOnWriteArrayList<HueSdkListener>();

		/** Adds a listener; one already registered is not added twice. */
		public void register(HueSdkListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void unregister(HueSdkListener listener) {
			listeners.remove(listener);
		}
	}
}
