package com.lanrozo.paging;

import static org.junit.Assert.assertEquals;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.StopConnecting;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Connecting to a gateway that does not answer goes on until the timeout, or until the app goes
 * to the background (StopConnecting).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayConnectThreadTest {

    @Test
    public void goingToTheBackgroundStopsAnEndlessConnect() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Gateway gateway = Gateways.createGateway(Gateways.NETWORK, "Amp", "127.0.0.1", closedPort, 0, null);
        // a timeout of 0 means no timeout
        Future<ConnectionStatus> connecting = GlobalApplication.executorService.submit(new GatewayConnectThread(gateway, 0));
        Thread.sleep(500);

        BusProvider.get().fire(new StopConnecting());

        assertEquals(ConnectionStatus.NOT_CONNECTED, connecting.get(5, TimeUnit.SECONDS));
    }
}
