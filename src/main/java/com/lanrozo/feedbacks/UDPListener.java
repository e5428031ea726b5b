/*
 * Receives UDP datagrams in call until stop is set. Each payload is copied and forwarded through
 * sendReceivedBytes on the shared executor, so the receive loop does not wait for parsing.
 * setSocket, setPort and setHostAddress must be called before call. The 5-second timeout lets the
 * loop check stop again. Timeouts and socket exceptions continue the loop, while any other I/O
 * error ends it, and call always returns 0.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class UDPListener extends ConnectionListener implements Callable<Integer> {
    private static final String LOG_TAG = "UDP_LISTENER";
    private final byte[] byteBuffer;
    private DatagramSocket socket;
    private int port;
    private String hostAddress;

    public UDPListener(Connection connection) {
        super(connection);
        this.byteBuffer = new byte[1024];
    }

    @Override
    public Integer call() {
        while (!stop) {
            // hostAddress must already be set, because InetSocketAddress rejects a null host name.
            // This happens outside the try, so such an error leaves call.
            final DatagramPacket receivedPacket = new DatagramPacket(byteBuffer,
                    byteBuffer.length, new InetSocketAddress(hostAddress, port));
            try {
                // receive trims the packet length to the datagram size, and a datagram longer than
                // 1024 bytes is truncated.
                socket.receive(receivedPacket);
            } catch (SocketTimeoutException | SocketException ste) {
                // Might happen while waiting or closing socket:continue loop
                continue;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unexpected Failure of Receive UDP Socket", e);
                // An unexpected I/O error leaves the loop, and call returns 0 just as it does
                // after a stop.
                break;
            }
            try {
                // Copy only the received bytes; the buffer is reused for the next packet
                final byte[] receivedBytes = Arrays.copyOfRange(receivedPacket.getData(),
                        receivedPacket.getOffset(), receivedPacket.getOffset() + receivedPacket.getLength());
                // Parsing runs on the executor, so the copied bytes must not share the reused
                // buffer.
                GlobalApplication.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        UDPListener.this.sendReceivedBytes(receivedBytes);
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error in parsing Feedback!", e);
            }
        }

        return 0;
    }

    public void setSocket(DatagramSocket socket) throws SocketException {
        try {
            this.socket = socket;
            // The 5-second timeout makes receive return so the loop can check stop again.
            this.socket.setSoTimeout(5000);
        } catch (SocketException e) {
            Log.e(LOG_TAG, "Unable to set socket timeout to 5s", e);
            throw e;
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }
}
