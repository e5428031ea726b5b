/*
 * Event with no payload that calls foregroundOrBackground on every registered handler. EVT is a
 * shared instance that can be fired repeatedly.
 */
package com.lanrozo.event;

public class GetForegroundOrBackgroundEvent implements Event<GetForegroundOrBackgroundEvent.Handler> {
	public static final String TYPE = GetForegroundOrBackgroundEvent.class.getSimpleName();
	public static final GetForegroundOrBackgroundEvent EVT = new GetForegroundOrBackgroundEvent();

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public boolean cancelEvent(Event<?> other) {
		// isInstance also matches subclasses, and a null other gives false.
		return this.getClass().isInstance(other);
	}

	@Override
	public void dispatch(Handler handler) {
		handler.foregroundOrBackground(this);
	}

	public interface Handler {
		void foregroundOrBackground(GetForegroundOrBackgroundEvent evt);
	}
}
