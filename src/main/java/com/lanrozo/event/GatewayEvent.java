/*
 * Shared targeting for gateway events. Cancelling matches by gateway identity across all
 * GatewayEvent subclasses, while dispatch compares the handler's gateway using equals.
 */
package com.lanrozo.event;

import com.lanrozo.gateways.Gateway;

public class GatewayEvent {
	protected Gateway gateway;

	public GatewayEvent(Gateway gateway) {
		this.gateway = gateway;
	}

	public boolean cancelEvent(Event<?> event) {
		return (event instanceof GatewayEvent && this.gateway == ((GatewayEvent) event).getGateway());
	}

	public Gateway getGateway() {
		return gateway;
	}

	public boolean shouldDispatch(Handler handler) {
		return (this.getGateway() != null && this.getGateway().equals(handler.getGateway()));
	}

	public interface Handler {
		Gateway getGateway();
	}
}
