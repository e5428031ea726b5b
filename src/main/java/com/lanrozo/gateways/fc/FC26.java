/*
 * Drives a networked gateway with 4 IR and 2 serial channels, turning IR codes into text packets
 * of at most 1400 characters. sendData hands each command to FCGateway first, then for IR paths
 * splits long codes, prefixes each piece with an #IR-SND header and ends it with a carriage
 * return. A static message id, shared by every instance, numbers both sends and stops.
 */
package com.lanrozo.gateways.fc;

import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FC26 extends FCGateway {
	private static final String TYPE = "OLP-201";
	public static final int TOTAL_IR = 4;
	public static final int IR_PORT = 5000;
	public static final int TOTAL_SERIAL = 2;
	public static final int RS232_PORT = 5001;
	/**
	 * Ranges 0 to 65534: from 65534 the increment gives 65535, which the modulo turns into 0.
	 */
	private static int messageId = 0;
	private int previousRepetition = 0;
	private static final int MAX_PACKAGE_DATA_LENGTH = 1400;

	public FC26(String name, String host, int port, Map<Integer, Map<String,String>> feedbackMap){
	    // A port of zero or below falls back to IR_PORT 5000.
	    super(name, host, TOTAL_IR, TOTAL_SERIAL, port > 0 ? port : IR_PORT, RS232_PORT, feedbackMap);
	}

    public static GWMetaData getDefaultGWMetaData() {
        return getDefaultGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, IR_PORT,
                RS232_PORT);
    }

    public GWMetaData getGWMetaData() {
        // Reports the port in use rather than IR_PORT, so a custom port shows in the metadata.
        return getGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, getPort(),
                RS232_PORT);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> extras) {
		super.sendData(data, path, extras);

		byte[] command = (byte[])data;

		if (path.getOutputType().contains("IR")) {
			String commandName = formatCommandName((String)extras.get("commandName"));
	        int repetition = (Integer)extras.get("repetition");
			// Two consecutive sends with repetition 7 keep the same id; any other pair gets a new
			// one. Example: previous 7, current 7 keeps id 15; previous 3, current 7 moves it to
			// 16.
			if (repetition != 7 || this.previousRepetition != 7) messageId = ++messageId % 65535;
			this.previousRepetition = repetition;
			try {
				String commandString = formatCommand(new String(command, "UTF8"));

				// Packets are sized against a header built as packet 1 of 1.
				List<String> packets = getCommandPackets(commandString, getPacketHeader(path.getOutputChannel(), messageId, commandName, repetition, 1, 1).length());
				int totalPacket = packets.size();
				for (int i = 1; i <= totalPacket; i++) {
					ByteArrayOutputStream newData = new ByteArrayOutputStream();
					// A command starting with getstate goes out raw, without header, once per
					// packet.
					if (commandString.indexOf("getstate") != 0) {
						String packetHeader = getPacketHeader(path.getOutputChannel(), messageId, commandName, repetition, totalPacket, i);
						String commandValue = packets.get(i-1);
						newData.write(packetHeader.getBytes("UTF8"));
						newData.write(commandValue.getBytes("UTF8"));
					} else {
						newData.write(command);
					}
					newData.write(new byte[]{13});

					connection.sendData(newData.toByteArray());
				}

				resetTimeout();
			} catch (Exception ex) {
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				this.startReconnect();
			}
		}

		return false;
	}

	@Override
	public void sendStopIR(Path path, String commandName) {
		// Needs an output type equal to IR ignoring case, stricter than the contains check in
		// sendData; a failure fires FAILURE but starts no reconnect.
		if (path.getOutputType().equalsIgnoreCase("IR")) {
			ByteArrayOutputStream newData = new ByteArrayOutputStream();

			messageId = ++messageId % 65535;
			String stopIrCommand = "#IR-STOP " + path.getOutputChannel() + "," + messageId + "," + formatCommandName(commandName);
			try {
				newData.write(stopIrCommand.getBytes("UTF8"));
				newData.write(new byte[]{13});

				connection.sendData(newData.toByteArray());

				resetTimeout();
			} catch (Exception ex) {
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
			}
		}
	}

	private String getPacketHeader(int outChannel, int messageId, String commandName, int repetition, int totalPacket, int packetIndex)
	{
		// Example: channel 2, id 15, name PWR, repetition 1, packet 3 of 3 gives "#IR-SND
		// 2,15,PWR,1,3,3,".
		return String.format("#IR-SND %d,%d,%s,%d,%d,%d,",outChannel, messageId, commandName, repetition, totalPacket, packetIndex);
	}

	private List<String> getCommandPackets(String command, int headerLength){
		List<String> retVal = new ArrayList<String>();
		// Example: header length 30 and pairs like 100,200 (8 characters with both commas) start
		// at 31, so a packet takes 171 pairs, reaching 1399, and keeps 1367 characters once the
		// trailing comma is cut.
		if ((command.length() + headerLength) > MAX_PACKAGE_DATA_LENGTH) {
			String[] dataParts = command.split(",");
			for (int i = 0; (i + 1) < dataParts.length;) {
				String packetData = "";
				int packetLength = headerLength + 1; // packet header length + 1
				do {
					// Each step consumes two fields, so a pair is never split across packets.
					String node = String.format("%s,%s,", dataParts[i++], dataParts[i++]);
					packetData += node;
					packetLength += node.length();
				} while((i+1) < dataParts.length && packetLength + dataParts[i].length() + dataParts[i+1].length() + 2 <= MAX_PACKAGE_DATA_LENGTH);
				retVal.add(packetData.substring(0, packetData.length()-1));
			}
		} else {
			retVal.add(command);
		}
		return retVal;
	}

	protected FeedbackProcessor createFeedbackProcessor() {
	    createSerialFeedbackProcessor(TOTAL_SERIAL);
	    return createIRFeedbackProcessor(TOTAL_IR);
	}
}
