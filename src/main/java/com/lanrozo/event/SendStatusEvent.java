/*
 * Event reporting a send result for one host and port, matched to handlers through
 * isForThisHandler and any UUID. The no-argument form has no status, so it is never delivered.
 * Through cancelEvent it matches only SendStatusEvents that have a null host and port.
 */
package com.lanrozo.event;

import com.lanrozo.connection.SendStatus;

public class SendStatusEvent extends BaseConnectionEvent<SendStatusEvent.Handler> {
	public static final String TYPE = SendStatusEvent.class.getSimpleName();
	private SendStatus status;

	public SendStatusEvent() {
		super(null, null);
		this.status = null;
	}

	public SendStatusEvent(String address, Integer port, SendStatus status) {
		super(address, port);
		this.status = status;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public SendStatus getStatus() {
		return status;
	}

	@Override
	public void dispatch(Handler handler) {
		if (status == null || !isForThisHandler(handler)) {
			return;
		}

		handler.onSendStatus(this);
	}

	public interface Handler extends BaseConnectionEvent.Handler {
		void onSendStatus(SendStatusEvent status);
	}
}
