/*
 * Drives a networked infrared gateway over TCP port 4998 by wrapping outgoing IR codes in text
 * commands. sendData checks the connection and the output channel, builds a "sendir" line from the
 * channel and a rolling message id, and writes it through the inherited connection. sendStopIR
 * sends the matching stop line for a channel. Replies come back through onReceiveData, which
 * passes state reports to a FeedbackProcessor built with three IR paths, one per output channel. A
 * send failure fires a failure status event on the bus, and in sendData it also starts a
 * reconnect.
 */
package com.lanrozo.gateways.gc.itach;

import android.util.Log;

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
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ITachIR extends GCGateway {
	private static final String LOG_TAG = "ON-Link IR3";
	private static final String TYPE = "ON-Link IR3";

	public ITachIR(String tag, String url) {
		super(tag, url, 4998);
	}

	/**
	 * Static, so a single counter is shared by every instance of this class and its subclasses;
	 * each send either adopts the caller's id or advances the counter.
	 */
	private static int messageId = 0;

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> extras) {
		// Send the ir command to the gc if connected
		if (data != null && data instanceof byte[]
				&& getConnectionStatus() == ConnectionStatus.CONNECTED
				&& path.getOutputChannel() != null
				&& path.getOutputChannel() > 0) {

			byte[] bytesToSend = (byte[]) data;

			// A positive "messageId" in extras overrides the counter, so a caller can match a
			// later reply to its request; a zero, negative or absent value falls through to the
			// counter.
			Object mId = (extras != null) ? extras.get("messageId") : null;

			if (mId != null && (Integer) mId > 0) {
				messageId = (Integer) mId;
			} else {
				// Pre-increments, then wraps: 5 becomes 6, while 65534 becomes 65535 and then
				// 65535 % 65535 gives 0.
				messageId = ++messageId % 65535;
			}

			try {
				// Send the ir code
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				// For channel 2 and id 7 the header is "sendir,1:2,7," and the caller's bytes
				// supply the rest of the command.
				String cmdHeader = "sendir,1:" + path.getOutputChannel() + ","
						+ messageId + ",";

				// A payload that already begins with "getstate" is a complete query, so it goes
				// out without the sendir header.
				if (new String(bytesToSend, "UTF8").indexOf("getstate") == 0) {
					cmdHeader = "";
				}

				byteArrayOutputStream.write(cmdHeader.getBytes("UTF8"));
				byteArrayOutputStream.write(bytesToSend);

				// Byte 13 is a carriage return, which ends the command line.
				byteArrayOutputStream.write((new byte[] {13}));
				connection.sendData(byteArrayOutputStream.toByteArray());

				// Reached only when the write returned without an exception.
				resetTimeout();
			} catch (Exception e) {
				BusProvider
						.get()
						.fire(new SendStatusEvent(connection.getHost(),
								connection.getPort(), SendStatus.FAILURE));
				startReconnect();

			}
		} else {
			BusProvider.get().fire(
					new SendStatusEvent(getHostAddress(), getPort(),
							SendStatus.FAILURE));
			startReconnect();
		}

		// Every branch returns false; failures are reported through SendStatusEvent, not through
		// the return value.
		return false;
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	protected Connection createConnection() {
		return IPConnection.createConnection(this.hostAddress, this.port, this);
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		// The three paths cover output channels 1 to 3, the same channel numbers used in the
		// sendir and stopir headers.
		Path[] paths = new Path[3];

		for (int i = 0; i < paths.length; i++) {
			paths[i] = new Path(getGatewayType(), name, "IR");
			paths[i].setOutputChannel(i + 1);
		}
		return (new FeedbackProcessor(paths));
	}

	@Override
	public void sendStopIR(Path path) {
		// Send the stop ir command to the gc
		if (path.getOutputType().equalsIgnoreCase("IR")) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// For channel 3 this yields "stopir,1:3"; no message id is included.
			String cmdHeader = "stopir,1:" + path.getOutputChannel() + "";

			try {
				byteArrayOutputStream.write(cmdHeader.getBytes("UTF8"));
				byteArrayOutputStream.write((new byte[] {13}));
				connection.sendData(byteArrayOutputStream.toByteArray());

				resetTimeout();
			} catch (Exception e) {
				// Unlike sendData, a failure here fires the event but does not start a reconnect.
				BusProvider.get().fire(
						new SendStatusEvent(getHostAddress(), getPort(),
								SendStatus.FAILURE));
			}
		}
	}

	@Override
	public boolean onReceiveData(byte[] data, Connection connection) {
		try {

			String receivedData = new String(data, "UTF8");

			// The superclass sees every message first; its return value is not used here.
			super.onReceiveData(data, connection);

			// Completion acknowledgements are dropped, and only messages that begin with "state"
			// reach the feedback processor, which runs them on the shared executor rather than in
			// this call.
			if (receivedData.indexOf("completeir") != 0) {
				if (receivedData.indexOf("state") == 0) {
					// Send the data along for processing.
					GlobalApplication.executorService
							.execute(new FeedbackProcessor.FeedbackRunnable(
									feedbackProcessor, data));
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.v(LOG_TAG,
					"Unable to convert bytes to string with UTF-8 encoding", e);
		}
		// Returns true whether the data was forwarded, ignored or could not be decoded.
		return true;
	}

}
