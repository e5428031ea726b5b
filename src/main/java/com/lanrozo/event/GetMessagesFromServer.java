/*
 * Event with no payload that calls getMessages on every registered handler. A new one cancels any
 * pending event of exactly this class.
 */
package com.lanrozo.event;

public class GetMessagesFromServer implements Event<GetMessagesFromServer.Handler> {
	public static final String TYPE = GetMessagesFromServer.class.getSimpleName();

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Handler handler) {
		handler.getMessages(this);
	}

	@Override
	public boolean cancelEvent(Event<?> other) {
		return other != null && this.getClass() == other.getClass();
	}

	public interface Handler {
		void getMessages(GetMessagesFromServer evt);
	}
}
