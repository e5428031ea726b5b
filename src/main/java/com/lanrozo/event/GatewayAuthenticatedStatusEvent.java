/*
 * Event carrying whether a gateway is authenticated, delivered only to handlers of the same
 * gateway. Its cancelEvent comes from GatewayEvent, so a new one also cancels pending gateway
 * events of other classes for the same gateway instance.
 */
package com.lanrozo.event;

import com.lanrozo.gateways.Gateway;

public class GatewayAuthenticatedStatusEvent extends GatewayEvent implements Event<GatewayAuthenticatedStatusEvent.Handler> {
	public static final String TYPE = GatewayAuthenticatedStatusEvent.class.getSimpleName();
	private boolean status;


	public GatewayAuthenticatedStatusEvent(Gateway gateway, boolean status) {
		super(gateway);
		this.status = status;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public boolean getStatus() {
		return status;
	}

	@Override
	public void dispatch(Handler handler) {
		// Nothing is delivered when the event's gateway is null or differs from the handler's.
		if (super.shouldDispatch(handler)) {
			handler.onAuthenticated(this);
		}
	}


	public interface Handler extends GatewayEvent.Handler {
		void onAuthenticated(GatewayAuthenticatedStatusEvent event);
	}
}
