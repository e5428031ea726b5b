/*
 * Controls a contact-closure gateway over TCP port 4998 by turning payloads into "setstate"
 * commands for module 1. sendData adds the header unless the payload is already a "getstate"
 * query, appends a carriage return and writes the result. Any failure fires a failure status event
 * and starts a reconnect. Replies go to a FeedbackProcessor with one Relay path on channel 1 when
 * the superclass leaves them unhandled.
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

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class ITachRelay extends GCGateway {
	private static final String TYPE = "ON-Link Contact";

	public ITachRelay(String tag, String url) {
		super(tag, url, 4998);
	}

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> extras) {
		// Send the relay command to the gc if connected
		if (data != null && data instanceof byte[]
				&& getConnectionStatus() == ConnectionStatus.CONNECTED) {

			byte[] bytesToSend = (byte[]) data;

			try {
				// Send the state command
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				// The payload supplies everything after the header, so the bytes "1,1" produce
				// "setstate,1:1,1" followed by byte 13.
				String cmdHeader = "setstate,1:";

				// Queries that begin with "getstate" are sent without the header so they are not
				// turned into set commands.
				if (new String(bytesToSend, "UTF8").indexOf("getstate") == 0) {
					cmdHeader = "";
				}

				byteArrayOutputStream.write(cmdHeader.getBytes("UTF8"));
				byteArrayOutputStream.write(bytesToSend);

				byteArrayOutputStream.write((new byte[] {13}));
				connection.sendData(byteArrayOutputStream.toByteArray());

				resetTimeout();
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

		// Returns false in every branch; success is not signalled through the return value.
		return false;
	}

	@Override
	protected Connection createConnection() {
		return IPConnection.createConnection(this.hostAddress, this.port, this);
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		Path[] paths = new Path[1];

		paths[0] = new Path(getGatewayType(), name, "Relay");
		paths[0].setOutputChannel(1);

		return (new FeedbackProcessor(paths));
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	public boolean onReceiveData(byte[] data, Connection connection) {
		if (!super.onReceiveData(data, connection)) {
			// Send the data along for processing.
			GlobalApplication.executorService
					.execute(new FeedbackProcessor.FeedbackRunnable(
							feedbackProcessor, data));
		}
		// Returns true whether or not the data was forwarded, unlike the serial gateway, which
		// returns false.
		return true;
	}

}
