/*
 * Manages a UDP socket for one host and port, either bound to that port with broadcast enabled or
 * on an unbound ephemeral port. connect asks the IPConnection base first; on UNAVAILABLE it opens
 * the socket and gives it, with host and port, to the UDPListener. It then submits the listener to
 * the shared executor and posts CONNECTED. sendData wraps each byte array in one datagram to host
 * and port, holding the application's multicast lock in broadcast mode. disconnect forces
 * NOT_CONNECTED, stops the listener, closes the socket and briefly waits on the listener task.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.UDPListener;
import com.lanrozo.gateways.Gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UDPConnection extends IPConnection {
    private static final String LOG_TAG = UDPConnection.class.getSimpleName();

    private DatagramSocket socket;
    private Future<Integer> future;
    /**
     * Chooses a port-bound broadcast socket or an ephemeral one; the constructor always overwrites
     * the initial true.
     */
    private boolean isBroadcast = true;

    public UDPConnection(String host, int port, Gateway gateway, boolean isBroadcast) {
        super(host, port, gateway);
        this.isBroadcast = isBroadcast;
        this.connectionListener = new UDPListener(this);
    }

    public Boolean isBroadcast() {
        return isBroadcast;
    }

    @Override
    public ConnectionStatus connect() {
        connectionStatus = super.connect();
        // Any other status from the base is returned unchanged; only UNAVAILABLE reaches the
        // socket setup.
        if (connectionStatus != ConnectionStatus.UNAVAILABLE)
            return connectionStatus;

        connectionStatus = ConnectionStatus.CONNECTING;
        // Tearing down an old socket leaves socket null, so a new one is always opened below.
        if (socket != null)
            disconnect();
        if (socket == null) {
            try {
                if (isBroadcast) {
                    // Binding to port lets datagrams arriving on that port reach the listener; if
                    // the port is already taken this throws into the catch below.
                    socket = new DatagramSocket(port);
                    socket.setBroadcast(true);
                } else
                    socket = new DatagramSocket();
                ((UDPListener) this.connectionListener).setSocket(socket);
                ((UDPListener) this.connectionListener).setHostAddress(hostAddress);
                ((UDPListener) this.connectionListener).setPort(port);
                // The listener gets socket, host and port before it is resumed and submitted; the
                // future lets disconnect wait on it.
                this.connectionListener.resume();
                future = GlobalApplication.executorService.submit((UDPListener) this.connectionListener);
                BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.CONNECTED, false, false, this.getUUID()));
                return ConnectionStatus.CONNECTED;
            } catch (IOException ioe)
            {
                // Fallback for the limited broadcast address only: an unbound broadcast socket
                // allows sending, but the listener is stopped and not resubmitted, so no replies
                // are read.
                if(hostAddress.equals("255.255.255.255")){
                    try {
                        socket = new DatagramSocket();
                        socket.setBroadcast(true);
                        this.connectionListener.stop();
                        BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.CONNECTED, false, false, this.getUUID()));
                        return ConnectionStatus.CONNECTED;
                    } catch (Exception e) {
                        // failed, give up
                    }
                }
            }
        }
        // Reached when binding fails for any other address or the fallback itself fails; only
        // IOException is caught, anything else propagates.
        BusProvider.get().fire(new ConnectionStatusEvent(this.getHost(), this.getPort(), ConnectionStatus.NOT_CONNECTED, false, true, this.getUUID()));
        return ConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public void sendData(Object data) throws IOException {
        SendStatus status = super.trySendData(data);
        if (status == SendStatus.UNAVAILABLE) {
            // A reconnect is started, but this payload is dropped and the caller gets an
            // exception.
            if (getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                gateway.startReconnect();
                throw new IllegalStateException("Cannot send while not connected");
            }

            // Acquire and release are paired through finally, so the multicast lock is released
            // even when send throws.
            if (isBroadcast)
                GlobalApplication.getApplication().getMultiCastLock().acquire();
            try {
                byte[] payload = (byte[]) data;
                // The whole payload goes out as a single datagram, so it must fit within UDP's
                // datagram size.
                DatagramPacket packet = new DatagramPacket(payload, payload.length, new InetSocketAddress(hostAddress, port));
                socket.send(packet);
            } finally {
                if (isBroadcast)
                    GlobalApplication.getApplication().getMultiCastLock().release();
            }

            // SUCCESS is posted only after send returns without throwing.
            BusProvider.get().fire(new SendStatusEvent(this.getHost(), this.getPort(), SendStatus.SUCCESS));
        }
    }

    @Override
    public boolean disconnect() {
        // Unlike connect, the base is not consulted; status becomes NOT_CONNECTED even when there
        // is no socket.
        connectionStatus = ConnectionStatus.NOT_CONNECTED;
        if (socket != null) {
            if (connectionListener != null)
                connectionListener.stop();
            try {
                socket.close();
                Log.d(LOG_TAG, "DISCONNECT FROM SOCKET - " + hostAddress + " : " + port);
            } catch (Exception e2) {
                Log.d(LOG_TAG, "Closing failed", e2);
            }
            try {
                if (future != null) {
                    // Waits at most 50 ms for the listener task to end; a timeout is logged and
                    // cleanup continues.
                    future.get(50, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e1) {
                Log.d(LOG_TAG, "Cannot close down the listener", e1);
            }
            // Nulling the socket makes the next connect build a new one.
            socket = null;
        }
        return true;
    }
}
