/*
 * An HTTP gateway whose host comes from an application string resource, with its own type name and
 * a serial number that starts empty and is changed only through setSerialNumber.
 */
package com.lanrozo.gateways.network;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.R;

public class NestGateway extends HTTPGateway {

	/**
	 * Read from resources when the class loads, so the application resources must be available by
	 * then.
	 */
	public static final String DEFAULT_ADDRESS = GlobalApplication.getAppResources().getString(R.string.nest_host);

	private static final String TYPE = "Nest";

	private static final String NEST_GATEWAY_SERIAL_NUMBER = "serialNumber";

	private static final String LOG_TAG = NestGateway.class.getSimpleName();

	private String serialNumber = "";

	public static final Long NEST_METADATA_ID = 32174355L;

	public NestGateway(String name, String sn, int port) {
		super(name, DEFAULT_ADDRESS, port);
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	public String getSerialNumber() {
		// Returns the stored serial number in upper case, or an empty string when it is null.
		return this.serialNumber != null ? this.serialNumber.toUpperCase()
				: "";
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

}
