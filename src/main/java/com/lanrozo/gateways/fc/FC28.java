/*
 * Extends FC26 with one relay on port 5000, keeping its IR packet handling and its 4 IR and 2
 * serial channels. FC26's constructor supplies the counts to FCGateway, so the constants here feed
 * only the metadata.
 */
package com.lanrozo.gateways.fc;

import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.util.Map;

public class FC28 extends FC26 {
    public static final String TYPE = "FC-28";
    public static final int TOTAL_SERIAL = 2;
    public static final int TOTAL_IR = 4;
    public static final int IR_PORT = 5000;
    public static final int RELAY_PORT = 5000;
    public static final int RS232_PORT = 5001;
    public static final int TOTAL_RELAY = 1;

    public FC28(String name, String host, int port, Map<Integer, Map<String,String>> feedbackMap){
        super(name, host, port, feedbackMap);
    }

    public static GWMetaData getDefaultGWMetaData() {
        return getDefaultGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, IR_PORT,
                RS232_PORT, TOTAL_RELAY, RELAY_PORT);
    }

    public GWMetaData getGWMetaData() {
        // Like FC26, reports the port in use and adds the relay count and port.
        return getGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, getPort(),
                RS232_PORT, TOTAL_RELAY, RELAY_PORT);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }

    @Override
    public boolean sendData(Object data, Path path, Map<String, Object> extras) {
        return super.sendData(data, path, extras);
    }

    protected FeedbackProcessor createFeedbackProcessor() {
        // The relay processor is created before FC26's serial and IR ones; the IR processor is
        // still the one returned.
        createRelayFeedbackProcessor(TOTAL_RELAY);
        return super.createFeedbackProcessor();
    }
}
