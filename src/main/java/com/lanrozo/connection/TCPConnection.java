/*
 * Opens, drives and tears down a TCP socket to one host and port for a gateway. connect first asks
 * the IPConnection base and only acts when the base answers UNAVAILABLE. It then opens the socket,
 * hands it to the TCPListener, submits that listener to the shared executor and posts CONNECTED on
 * the event bus. sendData writes raw bytes to the socket. disconnect stops the listener, closes
 * the socket and briefly waits on the listener's future, which is the state these calls share.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.TCPListener;
import com.lanrozo.gateways.Gateway;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TCPConnection extends IPConnection {
    private static final String LOG_TAG = TCPConnection.class.getSimpleName();

    private Socket socket = null;
    private Future<Integer> future = null;

    public TCPConnection(String host, int port, Gateway gateway) {
        super(host, port, gateway);
        // The listener object is made once and reused across reconnects; each connect only gives
        // it the new socket.
        connectionListener = new TCPListener(this);
    }

    @Override
    public ConnectionStatus connect() {
        connectionStatus = super.connect();
        // Any other status from the base is returned unchanged, so the socket code below runs only
        // on UNAVAILABLE.
        if (connectionStatus != ConnectionStatus.UNAVAILABLE)
            return connectionStatus;
        connectionStatus = ConnectionStatus.CONNECTING;
        // Tearing down an old socket leaves socket null, so the block below always opens a fresh
        // one.
        if (socket != null)
            disconnect();
        try {
            if (socket == null) {
                socket = new Socket();
                // Waits at most 2000 ms for the handshake; a timeout or refusal throws into the
                // catch and ends in NOT_CONNECTED.
                socket.connect(new InetSocketAddress(hostAddress, port), 2000);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(false);
                ((TCPListener) this.connectionListener).setSocket(socket);
                // The socket is set and the listener resumed before submission; the future is kept
                // so disconnect can wait on the task.
                connectionListener.resume();
                future = GlobalApplication.executorService.submit((TCPListener) connectionListener);
                BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.CONNECTED, false, false, this.getUUID()));
                return ConnectionStatus.CONNECTED;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Unable to connect to Socket - " + hostAddress + " : " + port);
        }
        BusProvider.get().fire(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.NOT_CONNECTED, false, true, this.getUUID()));
        return ConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public boolean disconnect() {
        // Local cleanup runs only when the base returns false; the method reports true either way.
        if (!super.disconnect()) {
            BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.NOT_CONNECTED, false, true, this.getUUID()));
            if (socket != null) {
                if (connectionListener != null)
                    connectionListener.stop();
                try {
                    socket.close();
                    Log.d(LOG_TAG, "DISCONNECT FROM SOCKET - " + hostAddress + " : " + port);
                } catch (Exception e2) {
                    Log.d(LOG_TAG, "Closing failed");
                }
                try {
                    if (future != null) {
                        // Waits up to 50 ms for the listener task; a timeout or task failure is
                        // only logged, and socket is still nulled.
                        future.get(50, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception e1) {
                    Log.d(LOG_TAG, "Cannot close down the listener");
                }
                socket = null;
            }
        }
        return true;
    }

    @Override
    public void sendData(Object data) throws IOException {
        SendStatus status = super.trySendData(data);
        // Bytes are written only when the base returns UNAVAILABLE; any other status returns
        // without writing.
        if (status == SendStatus.UNAVAILABLE) {
            if (getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                // A reconnect is started, yet the caller still gets an exception and this payload
                // is not sent.
                gateway.startReconnect();
                throw new IllegalStateException("Cannot send while not connected");
            }
            // data must be a byte array, otherwise the cast throws ClassCastException.
            byte[] payload = (byte[]) data;
            socket.getOutputStream().write(payload);
            socket.getOutputStream().flush();
            BusProvider.get().fire(new SendStatusEvent(hostAddress, port, SendStatus.SUCCESS));
        }
    }
}
