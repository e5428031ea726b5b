package com.lanrozo.event;

/**
 * Fired when the application goes to the background: running connect loops give up.
 */
public class StopConnecting extends BaseEvent<StopConnecting.Handler> {
	public static final String TYPE = StopConnecting.class.getSimpleName();

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Handler handler) {
		handler.onStopConnecting(this);
	}

	public interface Handler {
		void onStopConnecting(StopConnecting event);
	}
}
