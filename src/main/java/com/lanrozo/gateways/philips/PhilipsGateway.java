/*
 * Describes a gateway reached over HTTP on port 80 whose reported type is the PHILIPS constant.
 */
package com.lanrozo.gateways.philips;

import com.lanrozo.gateways.network.HTTPGateway;

public class PhilipsGateway extends HTTPGateway {
    public static final String TYPE = "PHILIPS";
    private static final String LOG_TAG = PhilipsGateway.class.getSimpleName();

    public PhilipsGateway(String gatewayId, String uri) {
        super(gatewayId, uri, 80);
    }

    @Override
    public String getGatewayType() {
        return TYPE;
    }
}
