/*
 * Sends serial data through a TCP connection on port 4999 and writes each payload exactly as
 * given, adding no header and no terminator. sendData requires a byte array and a connected link;
 * any failure fires a failure status event and starts a reconnect. Incoming data goes to a
 * FeedbackProcessor with a single RS232 path on channel 1, but only when the superclass's
 * onReceiveData returns false.
 */
package com.lanrozo.gateways.gc.itach;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.gc.GCGateway;

import java.util.Map;

public class ITachRS232 extends GCGateway {
	private static final String TYPE = "ON-Link 232";

	public ITachRS232(String tag, String url) {
		super(tag, url, 4999);
	}

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> extras) {
		// Send the serial command to the gc if connected
		if (data != null && data instanceof byte[]
				&& getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {

			// The caller must include any framing, such as line endings, because the bytes go out
			// unchanged.
			byte[] bytesToSend = (byte[]) data;

			try {
				// Send the data
				connection.sendData(bytesToSend);
			} catch (Exception e) {
				startReconnect();
				BusProvider
						.get()
						.fire(new SendStatusEvent(connection.getHost(),
								connection.getPort(), SendStatus.FAILURE));

			}
		} else {
			BusProvider.get().fire(
					new SendStatusEvent(getHostAddress(), getPort(),
							SendStatus.FAILURE));
			startReconnect();
		}

		return false;
	}

	@Override
	protected Connection createConnection() {
		return IPConnection.createConnection(this.hostAddress, this.port, this);
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		Path[] paths = new Path[1];

		paths[0] = new Path(getGatewayType(), name, "RS232");
		paths[0].setOutputChannel(1);

		return (new FeedbackProcessor(paths));
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	public boolean onReceiveData(byte[] data, Connection connection) {
		// Data is forwarded only when the superclass does not report it as handled, and this
		// method returns false in both cases.
		if (!super.onReceiveData(data, connection)) {
			// Send the data along for processing.
			GlobalApplication.executorService
					.execute(new FeedbackProcessor.FeedbackRunnable(
							feedbackProcessor, data));
		}
		return false;
	}
}
