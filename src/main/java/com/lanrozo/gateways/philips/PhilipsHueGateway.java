/*
 * Describes a gateway reached over HTTP on port 80, differing from the PHILIPS gateway only in the
 * type string that getGatewayType returns.
 */
package com.lanrozo.gateways.philips;

import com.lanrozo.gateways.network.HTTPGateway;

public class PhilipsHueGateway extends HTTPGateway {
    public static final String TYPE = "Philips Hue";
    private static final String LOG_TAG = PhilipsHueGateway.class.getSimpleName();

    public PhilipsHueGateway(String gatewayId, String uri) {
        super(gatewayId, uri, 80);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }
}
