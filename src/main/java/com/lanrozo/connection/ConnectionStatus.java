package com.lanrozo.connection;

/**
 * State of a gateway connection. UNAVAILABLE is the relay's answer that it does not carry this
 * connection, so it is made directly.
 */
public enum ConnectionStatus {
	NOT_CONNECTED, CONNECTING, CONNECTED, UNAVAILABLE
}
