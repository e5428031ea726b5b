package com.lanrozo.modules;

import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;

import java.util.Map;

/**
 * Implemented by modules that use GatewayService, which casts the module to this type for every
 * gateway action.
 */
public interface GatewayServiceInterface {
	public static final String GATEWAY_SERVICE_STATUS_CONNECTED = "connected";
	public static final String GATEWAY_SERVICE_STATUS_CONNECTING = "connecting";
	public static final String GATEWAY_SERVICE_STATUS_FAILED = "failed";
	public static final String GATEWAY_SERVICE_STATUS_DISCONNECTED = "disconnected";

	public static final String GATEWAY_SERVICE_PARAM_GATEWAY_NAME = "gatewayName";
	public static final String GATEWAY_SERVICE_PARAM_GATEWAY_TYPE = "gatewayType";
	public static final String GATEWAY_SERVICE_PARAM_CONNECTION_STATUS = "connectionStatus";
	public static final String GATEWAY_SERVICE_PARAM_USERNAME = "username";
	public static final String GATEWAY_SERVICE_PARAM_PASSWORD = "password";
	public static final String GATEWAY_SERVICE_PARAM_AUTHENTICATED = "authenticated";
	public static final String GATEWAY_SERVICE_PARAM_GATEWAY_IP = "ipAddress";
	public static final String GATEWAY_SERVICE_PARAM_GATEWAY_PORT = "port";

	public static final String GATEWAY_SERVICE_PARAM_SERIAL_NUMBER = "serialNumber";

	/**
	 * Get the gateway instance if this hierarchy is connected
	 * 
	 * @return Current Gateway instance
	 */
	public Gateway getGateway();

	/**
	 * Get the path of the device connected to the service implementer
	 * 
	 * @return The device path
	 */
	public Path getDevicePath();

	/**
	 * Get this gateway service provider's device properties
	 * 
	 * @return The map of properties
	 */
	public Map<String, Object> getGatewayInfo();

	/**
	 * data is either a byte array from the typed path or the raw parsed value; otherParams holds
	 * the other keys and may be empty. GatewayService ignores the result.
	 */
	public boolean sendData(Object data, Map<String, Object> otherParams);

	public boolean sendMacro(Map<String, Object> params);

	/**
	 * Sends a request to the module to refresh itself.
	 */
	public boolean refreshModule();

	/**
	 * Returns true if implementing class requires a connected conductor to work
	 * properly.
	 */
	public boolean requiresConductor();

	/**
	 * Checked with requiresConductor before feedback is registered; when a conductor is required,
	 * only the conductor listens.
	 */
	public boolean isConductor();
}
