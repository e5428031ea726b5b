/*
 * Sends string requests through an HTTPConnection and keeps the request method, credentials and
 * headers in the gateway so they carry over to a new connection. The method is stored as a code (0
 * GET, 1 POST, 2 PUT). The setters update both the stored value and any live connection, and
 * createConnection copies the stored values into each new connection. sendData can switch the
 * method per call through a "method" parameter, and it sends a Wake-on-LAN packet first when that
 * is enabled.
 */
package com.lanrozo.gateways.network;

import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.HTTPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;

public class HTTPGateway extends IPGateway {

	private static final String TYPE = "HTTP";
	private static final String LOG_TAG = HTTPGateway.class.getSimpleName();

	/**
	 * Defaults to 0, so requests use GET until another method is set.
	 */
	private int httpMethod = 0;

	private String httpHeaders;

	public HTTPGateway(String tag, String url, int port) {
		super(tag, url, port);
	}

	protected HTTPGateway(String tag, String url, int port,
			boolean enableWOLStartup, int wolStartupDelay, String macAddress) {
		super(tag, url, port, enableWOLStartup, wolStartupDelay, macAddress);
	}

	@Override
	public boolean isAuthenticated() {
		// Always authenticated
		return true;
	}

	@Override
	public ConnectionStatus getConnectionStatus() {
		return super.getConnectionStatus();
	}

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> params) {
		// Send the data over the connection if connected
		if (data != null && data instanceof String
				&& getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {

			// Applied before the send, so this request and later ones use the new method; a name
			// that is not recognised leaves the method unchanged.
			if (params != null && params.containsKey("method")) {
				setMethod(params.get("method").toString());
			}

			// When enabled, a wake packet goes out before every request, not only when connecting.
			if (enableWOL) {
				sendWOL();
			}

			try {
				// Send the data
				connection.sendData(data);
			} catch (Exception e) {
				BusProvider
						.get()
						.fire(new SendStatusEvent(connection.getHost(),
								connection.getPort(), SendStatus.FAILURE));
				startReconnect();
			}
		}

		// Returns false in every case; when the gateway is not connected, or the payload is not a
		// String, the data is dropped without a failure event.
		return false;

	}

	@Override
	public Connection createConnection() {
		Path[] paths = new Path[1];

		paths[0] = new Path(getGatewayType(), name, getGatewayType());

		HTTPConnection httpConnection = new HTTPConnection(hostAddress, port,
				this);
		if (httpConnection != null) {
			// Codes other than 0, 1 and 2 set no method on the new connection here, whereas
			// setMethod(int) maps them to GET.
			switch (httpMethod) {
			case 0:
				httpConnection.setMethod("GET");
				break;
			case 1:
				httpConnection.setMethod("POST");
				break;
			case 2:
				httpConnection.setMethod("PUT");
				break;
			}

			httpConnection.setUsername(this.getUsername());
			httpConnection.setPassword(this.getPassword());
			httpConnection.setHeaders(this.httpHeaders);
		}

		return httpConnection;
	}

	/**
	 * Both setters also push the value into an existing connection, so the new credentials apply
	 * without reconnecting.
	 */
	public void setDeviceCredentials(String username, String password) {
		this.setUsername(username);
		this.setPassword(password);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	/**
	 * HTTP Method for sending data
	 * 
	 * @param method
	 *            HTTP Method to send Data. 0 == GET 1 == POST 2 == PUT
	 */
	public void setMethod(int method) {
		this.httpMethod = method;
		if (connection != null) {
			// Any code other than 1 or 2, such as 5, puts GET on the live connection, while the
			// stored code stays 5.
			switch (method) {
			case 1:
				((HTTPConnection) connection)
						.setMethod("POST");
				break;
			case 2:
				((HTTPConnection) connection)
						.setMethod("PUT");
				break;
			default:
				((HTTPConnection) connection)
						.setMethod("GET");
				break;
			}
		}
	}

	/**
	 * HTTP Method for sending data
	 * 
	 * @param method
	 *            HTTP Method to send Data. "GET", "POST" or "PUT"
	 */
	public void setMethod(String method) {
		// Matching ignores case: null, empty and "get" map to 0, "Post" to 1 and "PUT" to 2, while
		// any other name, such as "DELETE", leaves the current method alone.
		if (!"GET".equalsIgnoreCase(method)) {
			if (method == null || "".equals(method)) {
				setMethod(0);
			} else if ("POST".equalsIgnoreCase(method)) {
				setMethod(1);
			} else if ("PUT".equalsIgnoreCase(method)) {
				setMethod(2);
			}
		} else {
			setMethod(0);
		}
	}

	/**
	 * Get the set HTTP Method for sending data
	 * 
	 * @return 0 == GET 1 == POST 2 == PUT
	 */
	public int getMethod() {
		return httpMethod;
	}

	/**
	 * Sets the HTTP Headers
	 * 
	 * @param headers
	 *            the HTTP headers
	 */
	public void setHeaders(String headers) {
		this.httpHeaders = headers;
		// Stored even when there is no connection yet, so that createConnection can pass it on
		// later.
		if (this.connection != null) {
			((HTTPConnection) this.connection).setHeaders(headers);
		}
	}

	/**
	 * Gets the HTTP Headers
	 * 
	 * @return the HTTP headers
	 */
	public String getHeaders() {
		return this.httpHeaders;
	}

}
