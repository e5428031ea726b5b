package com.lanrozo.event;

/**
 * Tells the panel screen that a connection status changed, so the gateway status icon is redrawn.
 */
public class GatewayIconUpdateEvent extends BaseEvent<GatewayIconUpdateEvent.Handler> {
	public static final String TYPE = GatewayIconUpdateEvent.class.getSimpleName();
	/**
	 * Carries no state, so this one instance can be fired repeatedly.
	 */
	private static final GatewayIconUpdateEvent EVT = new GatewayIconUpdateEvent();

	public static GatewayIconUpdateEvent get() {
		return EVT;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Handler handler) {
		handler.updateGatewayIcon(this);
	}

	public interface Handler {
		void updateGatewayIcon(GatewayIconUpdateEvent event);
	}
}
