/*
 * Describes a gateway with one serial channel on port 5001 and no IR channels, and passes those
 * counts to FCGateway.
 */
package com.lanrozo.gateways.fc;

import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.util.Map;

public class FC21ETH extends FCGateway {
    private static final String TYPE = "FC-21ETH";
    public static final int TOTAL_SERIAL = 1;
    public static final int TOTAL_IR = 0;
    public static final int IR_PORT = 0;
    public static final int RS232_PORT = 5001;

    public FC21ETH(String name, String host, Map<Integer, Map<String, String>> feedbackMap) {
        super(name, host, TOTAL_IR, TOTAL_SERIAL, IR_PORT, RS232_PORT, feedbackMap);
    }

    /**
     * Static so metadata exists without an instance; built from the same constants as
     * getGWMetaData, so both agree.
     */
    public static GWMetaData getDefaultGWMetaData() {
        return getDefaultGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, IR_PORT, RS232_PORT);
    }

    public GWMetaData getGWMetaData() {
        return getGWMetaData(TYPE, TOTAL_IR, TOTAL_SERIAL, IR_PORT, RS232_PORT);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }

    /**
     * The serial processor's return value is not kept; the returned one is built for zero IR
     * channels.
     */
    protected FeedbackProcessor createFeedbackProcessor() {
        createSerialFeedbackProcessor(TOTAL_SERIAL);
        return createIRFeedbackProcessor(TOTAL_IR);
    }
}
