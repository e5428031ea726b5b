/*
 * Callable that retries a gateway connection about once per second until it connects, a stop
 * request arrives, or the deadline passes. While running it listens on the event bus for
 * StopConnecting, which sets a volatile flag checked on each pass, and the finally block
 * unregisters it. After the loop it calls finishConnecting, fires a GatewayConnectionStatusEvent
 * with the last connect result, and returns the gateway's status read afterwards.
 */
package com.lanrozo.paging;

import android.util.Log;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GatewayConnectionStatusEvent;
import com.lanrozo.event.StopConnecting;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Try to connect to gateway.
 * 
 */
public class GatewayConnectThread implements StopConnecting.Handler, Callable<ConnectionStatus> {

    protected static final String LOG_TAG = GatewayConnectThread.class.getSimpleName();

    private Gateway gatewayConnection = null;

    /**
     * Timeout in milliseconds. -1 value for unlimited timeout.
     */
    private long connectionTimeout = -1;

    /**
     * Written by stopConnecting or the bus handler on another thread and checked only between
     * attempts, so a connect or sleep already in progress finishes first.
     */
    private volatile boolean stopFlag = false;

    /**
     * 
     * @param gateway gateway to connect to
     * @param timeout timeout in milliseconds. -1 value for unlimited timeout.
     */
    public GatewayConnectThread(Gateway gateway, int timeout) {
        gatewayConnection = gateway;
        // A timeout of 0 keeps the default -1, meaning unlimited; other values are used as given.
        if (timeout != 0) {
            connectionTimeout = timeout;
        }
    }

    public void stopConnecting() {
        this.stopFlag = true;
    }

    /**
     * 
     * @return gatewayConnection
     */
    public Gateway getGatewayConnection() {
        return this.gatewayConnection;
    }

    @Override
    public ConnectionStatus call() {

        Log.v(LOG_TAG, "Start trying to connect to gateway!");
        BusProvider.get().register(this, StopConnecting.TYPE);
        ConnectionStatus status;
        try {
        if (gatewayConnection != null) {
            status = gatewayConnection.getConnectionStatus();
            long startTime = (new Date()).getTime();
            long endTime = startTime + connectionTimeout;

            if ((gatewayConnection instanceof IPGateway) && (((IPGateway) gatewayConnection).isEnableWOL())) {
                // The wake-on-LAN delay, in seconds, extends the deadline; e.g. timeout 5000 with
                // delay 10 ends 15000 ms after the start.
                endTime = (long) (((IPGateway) gatewayConnection).getWolDelay().intValue() * 1000.0 + endTime);
            }

            while (!stopFlag && gatewayConnection.getConnectionStatus() != ConnectionStatus.CONNECTED) {
                status = gatewayConnection.connect();
                if (status == ConnectionStatus.CONNECTED) {
                    break;
                }
                // With no timeout, the loop only ends on connect or stop.
                if (connectionTimeout == -1 || (new Date()).getTime() <= endTime) {
                    try {
                        Thread.sleep(1000); // Pause a little
                    } catch (InterruptedException ie) {
                        // Interruption is only logged; the loop carries on with the next attempt.
                        Log.d(LOG_TAG, "Thread was interrupted!");
                        Log.v(LOG_TAG, "Exception : " + ie.getMessage(), ie);
                    }
                } else {
                    break;
                }
            }
            gatewayConnection.finishConnecting();
            // The event carries the last connect result, or the initial status if no attempt ran,
            // while the return value is re-read after finishConnecting.
            BusProvider.get().fire(new GatewayConnectionStatusEvent(gatewayConnection, status));
            status = gatewayConnection.getConnectionStatus();
        } else {
            // With no gateway, nothing is attempted and no event is fired.
            status = ConnectionStatus.NOT_CONNECTED;
        }
        } finally {
            BusProvider.get().unregister(this, StopConnecting.TYPE);
        }

        return status;
    }

    @Override
    public void onStopConnecting(StopConnecting event) {
        this.stopFlag = true;
    }

}
