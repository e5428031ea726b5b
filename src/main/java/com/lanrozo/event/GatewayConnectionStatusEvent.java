/*
 * Event reporting a gateway's connection status to handlers bound to the same gateway. Its
 * cancelEvent comes from GatewayEvent, so firing one through cancelAndFireEvent also drops other
 * pending gateway events for the same gateway instance.
 */
package com.lanrozo.event;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.gateways.Gateway;

public class GatewayConnectionStatusEvent extends GatewayEvent implements Event<GatewayConnectionStatusEvent.Handler> {
	public static final String TYPE = GatewayConnectionStatusEvent.class.getSimpleName();
	private ConnectionStatus status;

	public GatewayConnectionStatusEvent(Gateway gateway, ConnectionStatus status) {
		super(gateway);
		this.status = status;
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
		// Dropped when there is no status or the handler's gateway is different.
		if (status == null || !super.shouldDispatch(handler)) {
			return;
		}

		handler.onConnectionStatusChange(this);
	}


	public interface Handler extends GatewayEvent.Handler {
		void onConnectionStatusChange(GatewayConnectionStatusEvent status);
	}
}
