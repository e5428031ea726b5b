/*
 * Event carrying raw bytes received from one host and port. It is delivered only to handlers whose
 * host and port both equal the event's. The no-argument form has no data, so it is never
 * delivered.
 */
package com.lanrozo.event;

import java.io.IOException;

public class ReceivedDataEvent extends BaseConnectionEvent<ReceivedDataEvent.Handler> {
	public static final String TYPE = ReceivedDataEvent.class.getSimpleName();

	private byte[] data;

	public ReceivedDataEvent() {
		super(null, null);
		this.data = null;
	}

	public ReceivedDataEvent(String address, Integer port, byte[] data) {
		super(address, port);
		this.data = data;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Handler handler) {
		if (this.data == null || handler == null) {
			return;
		}

		// Stricter than isForThisHandler, because an event with a null host or port never matches.
		if ((this.getHost() != null && this.getHost().equals(handler.getHost()))
				&& (this.getPort() != null && this.getPort().equals(handler.getPort()))) {
			try {
				handler.onReceiveData(data);
			} catch (Exception e) {
				// Handler failures, including IOException, are printed and not passed back to the
				// bus.
				e.printStackTrace();
				return;
			}
		}
	}

	public interface Handler extends BaseConnectionEvent.Handler {
		void onReceiveData(byte[] data) throws IOException;
	}
}
