/*
 * Reuses the serial gateway's raw sending and reply handling on TCP port 10006. It has its own
 * gateway type and a single RS232 feedback path on channel 1 tagged with that type, and it exposes
 * three public metadata id constants.
 */
package com.lanrozo.gateways.htd;

import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.gc.itach.ITachRS232;

public class HTDRS232Gateway extends ITachRS232 {

	public static final int HTD_RS232_PORT = 10006;

	public static final Long HTD_LYNC6_METADATA_ID = 1516864033L;
	public static final Long HTD_LYNC12_METADATA_ID = 651514031L;
	public static final Long HTD_MC66_METADATA_ID = 752954030L;

	private static final String TYPE = Gateways.HTD_RS232;

	public HTDRS232Gateway(String tag, String url) {
		super(tag, url);
		// Replaces the port 4999 that the superclass constructor sets.
		setPort(HTD_RS232_PORT);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		Path[] paths = new Path[1];

		paths[0] = new Path(getGatewayType(), name, "RS232");
		paths[0].setOutputChannel(1);

		return (new FeedbackProcessor(paths));
	}

}
