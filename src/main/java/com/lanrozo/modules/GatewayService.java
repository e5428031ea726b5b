/*
 * Bridges script actions to a device gateway: it returns gateway info, sends data or macros, and
 * asks the module to refresh. After registerReceiveCallback it hooks itself in as a feedback
 * processor for the device path, flushes the bytes buffered so far through onStart, then streams
 * each later packet through onEvent. Bytes that arrive while no responder is set pile up in
 * receivedDataBuffer.
 */
package com.lanrozo.modules;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.json.GsonProvider;
import com.lanrozo.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayService implements FeedbackProcessor.FeedbackDataProcessor, JavascriptService {
	private static final String LOG_TAG = GatewayService.class.getSimpleName();

	public static final String GATEWAY_SERVICE = "gateway";

	protected static final String GATEWAY_SERVICE_GET_INFO = "getInfo";
	protected static final String GATEWAY_SERVICE_SEND = "send";
	protected static final String GATEWAY_SERVICE_SEND_MACRO = "sendMacro";
	protected static final String GATEWAY_SERVICE_REFRESH_MODULE = "refresh";
	protected static final String GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK = "registerReceiveCallback";
	protected static final String GATEWAY_SERVICE_UNREGISTER_RECEIVE_CALLBACK = "unregisterReceiveCallback";

	protected static final String GATEWAY_SERVICE_PARAM_DATA = "data";

	public static final String SERVICE_ERROR_INVALID_PARAM_STR = "Invalid parameter";
	public static final String SERVICE_ERROR_NO_VALUE_STR = "No value";
	public static final int SERVICE_ERROR = 100;
	/**
	 * Error codes are strings: INVALID_PARAM is "101" and NO_VALUE is "102".
	 */
	public static final String SERVICE_ERROR_INVALID_PARAM = String.valueOf(SERVICE_ERROR + 1);
	public static final String SERVICE_ERROR_NO_VALUE = String.valueOf(SERVICE_ERROR + 2);

	public static class ModuleCommandInfo {
		public Object data;
		public Long recipient;
		public Map<String, Object> otherParams;
	}

	/**
	 * Holds bytes from onReceiveData while no responder is registered, and is emptied on each
	 * registration.
	 */
	private ByteArrayOutputStream receivedDataBuffer = new ByteArrayOutputStream();

	/**
	 * The provider of the gateway being accessed by this service
	 */
	private GatewayServiceInterface gatewayProvider;

	/**
	 * Set by registerReceiveCallback and cleared by unregister; ConductorService also writes it
	 * for the modules it routes to.
	 */
	protected ActionResponder receiveResponder;

	public GatewayService(GatewayServiceInterface provider) {
		this.gatewayProvider = provider;
	}

	public Gateway getGateway() {
		return this.gatewayProvider.getGateway();
	}

	@Override
	public void processAction(String action, String params, JavascriptModule module, ActionResponder receiveResponder) {
		// Ensure the proper working of this service
		if (!GatewayServiceInterface.class.isInstance(module)) {
			// Thrown before any action runs, so every caller's module must implement
			// GatewayServiceInterface.
			throw new IllegalArgumentException(
			        "Module must implement GatewayServiceInterface to use GatewayService");
		}

		GatewayServiceInterface gsi = (GatewayServiceInterface) module;

		// Handle all gateway-related actions:

		// Basic properties
		if (action.equalsIgnoreCase(GATEWAY_SERVICE_GET_INFO)) {
			receiveResponder.onSuccess(gsi.getGatewayInfo());

			// Send command
		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_SEND)) {

			// try it with the known modules data structure
			try {
				// If the params' data parses as a byte array, it is sent with empty extra params;
				// if this path throws, the catch reparses params as a generic map.
				ActionResponder.ModuleSendDataBytes mb = ActionResponder.ModuleSendDataBytes.fromJsonString(params);
				((GatewayServiceInterface) module).sendData(mb.getData(), new HashMap<String, Object>());

			} catch (Exception ex) {
				// fall back to a generic map

				Type typeOfT = new TypeToken<LinkedHashMap<String, Object>>() {
				}.getType();
				Map<String, Object> map = GsonProvider.GSON.fromJson(params, typeOfT);
				Object data = map.get(GATEWAY_SERVICE_PARAM_DATA);
				
				// data is removed so only the remaining keys reach sendData as otherParams; for
				// example, {data:[...], port:"a"} sends the list with {port:"a"}.
				map.remove(GATEWAY_SERVICE_PARAM_DATA);		
				((GatewayServiceInterface) module).sendData(data, map);
			}

			// Send macro
		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_SEND_MACRO)) {
			Type typeOfT = new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType();
			Map<String, Object> map = GsonProvider.GSON.fromJson(params, typeOfT);
			((GatewayServiceInterface) module).sendMacro(map);

			// Receive commands
		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK)) {
			// Feedback is hooked only with a live gateway and when the provider either needs no
			// conductor or is the conductor itself; the responder is stored either way.
			if ((gatewayProvider.getGateway() != null) && (!gatewayProvider.requiresConductor() || gatewayProvider.isConductor())) {
				gatewayProvider.getGateway().addFeedbackDataProcessor(this, gatewayProvider.getDevicePath());
			}

			this.receiveResponder = receiveResponder;
			// Open the responder channel to return the combined data stored
			byte[] bufferCopy = receivedDataBuffer.toByteArray();
			// toByteArray returns a copy, so the reply keeps its bytes after reset empties the
			// buffer; resetting first would lose them.
			receiveResponder.onStart(new ActionResponder.ModuleGatewayDataResponse(bufferCopy));

			receivedDataBuffer.reset();

		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_UNREGISTER_RECEIVE_CALLBACK)) {
			// The field is cleared first; onFinish below goes to the responder passed with this
			// action.
			this.receiveResponder = null;
			receiveResponder.onFinish(null);

			if (gatewayProvider.getGateway() != null) {
				gatewayProvider.getGateway().removeFeedbackDataProcessor(this, gatewayProvider.getDevicePath());
			}

		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_REFRESH_MODULE)) {
			((GatewayServiceInterface) module).refreshModule();
		}
	}

	@Override
	public boolean onReceiveData(byte[] data) {
		// With no responder, the bytes are buffered instead and flushed on the next registration.
		if (receiveResponder != null) {
			Log.d(LOG_TAG, "Module Received : " + Utility.byteArrayToHexString(data));
			receiveResponder.onEvent(new ActionResponder.ModuleGatewayDataResponse(data));
		} else {
			try {
				receivedDataBuffer.write(data);
			} catch (IOException e) {
				Log.v(LOG_TAG, "Unknown I/O error while accumulating module data", e);
			}
		}

		return false;
	}

	@Override
	public void destroy() {
		// stop listening for feedback on the device path
		if (gatewayProvider.getGateway() != null) {
			// Undoes the feedback hook added by registerReceiveCallback when a gateway exists.
			gatewayProvider.getGateway().removeFeedbackDataProcessor(this, gatewayProvider.getDevicePath());
		}

	}

	public String getServiceType() {
		return GATEWAY_SERVICE;
	}

}
