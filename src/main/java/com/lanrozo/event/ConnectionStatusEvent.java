/*
 * Event reporting a connection's status for one host and port. It is delivered only to handlers
 * that BaseConnectionEvent's matching accepts. It also stores the fromServer and suppressReconnect
 * flags for handlers to read.
 */
package com.lanrozo.event;

import com.lanrozo.connection.ConnectionStatus;

import java.util.UUID;

public class ConnectionStatusEvent extends BaseConnectionEvent<ConnectionStatusEvent.Handler> {
	public static final String TYPE = ConnectionStatusEvent.class.getSimpleName();

	private boolean suppressReconnect;
	private ConnectionStatus status;
	private boolean fromServer;


	public ConnectionStatusEvent(String address, int port, ConnectionStatus status, boolean fromServer) {
		// Short form with suppressReconnect false and no UUID, so handler matching falls back to
		// host and port.
		this(address, port, status, fromServer, false, null);
	}

	public ConnectionStatusEvent(String address, int port, ConnectionStatus status, boolean fromServer, boolean suppressReconnect, UUID uuid) {
		super(address, port, uuid);
		this.status = status;
		this.fromServer = fromServer;
		this.suppressReconnect = suppressReconnect;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public ConnectionStatus getStatus() {
		return status;
	}

	@Override
	public void dispatch(Handler handler) {
		// An event without a status is never delivered.
		if (status == null || !isForThisHandler(handler)) {
			return;
		}

		handler.onConnectionStatusChange(this);
	}

	public boolean isFromServer() {
		return this.fromServer;
	}

	public boolean suppressReconnect() {
		return suppressReconnect;
	}


	public interface Handler extends BaseConnectionEvent.Handler {
		void onConnectionStatusChange(ConnectionStatusEvent status);
	}
}
