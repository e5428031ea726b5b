/*
 * Reuses the infrared gateway's command building and reply handling on TCP port 10004. It reports
 * its own gateway type and builds three IR feedback paths for channels 1 to 3, each tagged with
 * that type.
 */
package com.lanrozo.gateways.htd;

import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.gc.itach.ITachIR;

public class HTDIRGateway extends ITachIR {

	public static final int HTD_IR_PORT = 10004;

	private static final String TYPE = Gateways.HTD_IR;

	public HTDIRGateway(String tag, String url) {
		super(tag, url);
		// Replaces the port 4998 that the superclass constructor sets.
		setPort(HTD_IR_PORT);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		Path[] paths = new Path[3];

		for (int i = 0; i < paths.length; i++) {
			paths[i] = new Path(getGatewayType(), name, "IR");
			paths[i].setOutputChannel(i + 1);
		}
		return (new FeedbackProcessor(paths));
	}
}
