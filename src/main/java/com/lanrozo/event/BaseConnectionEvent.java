/*
 * Base for events aimed at one connection, named by host and port and optionally by a UUID.
 * Subclasses' dispatch uses isForThisHandler to pick handlers. The bus uses cancelEvent to drop
 * pending events of the same class for the same host and port.
 */
package com.lanrozo.event;

import java.util.UUID;

public abstract class BaseConnectionEvent<H> implements Event<H> {

	private String address;
	private Integer port;
	private UUID uuid;

	protected BaseConnectionEvent(String address, Integer port) {
		this(address, port, null);
	}

	protected BaseConnectionEvent(String address, Integer port, UUID uuid) {
		this.address = address;
		this.port = port;
		this.uuid = uuid;
	}


	public String getHost() {
		return address;
	}

	public void setHost(String address) {
		this.address = address;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * A UUID on the event decides alone. Without one, a handler with no host accepts every event.
	 * A handler with a host must match the event's host, and also its port, where two null ports
	 * count as equal. Example: an event for A:80 checked against a handler for A:81 gives false.
	 */
	protected boolean isForThisHandler(Handler sendHandler) {
		if (uuid != null) {
			return uuid.equals(sendHandler.getUUID());
		}
		if (sendHandler.getHost() != null) {
			if ((address == null && sendHandler.getHost() != null) ||
					!address.equals(sendHandler.getHost())) {
				return false;
			}
			if ((port == null && sendHandler.getPort() != null) ||
					(port != null && !port.equals(sendHandler.getPort()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean cancelEvent(Event<?> other) {
		if (this == other) return true;
		// The class must match exactly, so a ConnectionStatusEvent never cancels a SendStatusEvent
		// for the same host. The UUID is not compared.
		if (other == null || getClass() != other.getClass()) return false;

		BaseConnectionEvent<?> that = (BaseConnectionEvent<?>) other;

		if ((address == null && that.address != null) || (address != null && !address.equals(that.address))) return false;
		if ((port == null && that.port != null) || (port != null && !port.equals(that.port))) return false;

		return true;
	}


	public interface Handler {
		String getHost();

		Integer getPort();

		UUID getUUID();
	}
}
