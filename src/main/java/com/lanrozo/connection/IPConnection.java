/*
 * Factory that builds the IP transport for a gateway: protocol 1 gives a UDPConnection and any
 * other value gives a TCPConnection, while a null host or a failing constructor gives null.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.gateways.Gateway;

public abstract class IPConnection extends Connection {
    private static final String LOG_TAG = IPConnection.class.getSimpleName();

    protected IPConnection(String host, int port, Gateway gateway) {
        super(host, port, gateway);
    }

    public static IPConnection createConnection(String host, int port, Gateway gateway) {
        IPConnection connection;
        try {
            if (host != null) {
                int protocol = gateway.networkProtocol;
                // A host ending in "255" passes true as the fourth UDP argument; other UDP hosts
                // pass false.
                if (host.endsWith("255") && protocol == 1) {
                    connection = new UDPConnection(host, port, gateway, true);
                } else if (protocol == 1) {
                    connection = new UDPConnection(host, port, gateway, false);
                } else {
                    connection = new TCPConnection(host, port, gateway);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any construction exception is logged and turned into a null result, just like a null
            // host.
            Log.e(LOG_TAG, "Something bad happened :(", e);
            return null;
        }
        return connection;
    }
}
