/*
 * Reads a TCP stream in call until stop is set and forwards each burst of bytes as one block.
 * After a blocking read returns data, the loop waits 99 ms, drains whatever is available and
 * passes the combined bytes to sendReceivedBytes. End of stream or an I/O error triggers a gateway
 * reset, which disconnects and posts a status message unless the listener is stopping. setSocket
 * must run before call, because call reads the stream it sets. The 20-second read timeout lets the
 * loop check stop again.
 */
package com.lanrozo.feedbacks;

import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.concurrent.Callable;

public class TCPListener extends ConnectionListener implements Callable<Integer> {
    /**
     * call returns 1 when the stream ended or failed, 0 after a requested stop and -1 on any other
     * exception.
     */
    private static Integer STREAM_ENDED = 1;
    private static Integer SHUTDOWN_SUCCESSFUL = 0;
    private static Integer UNKNOWN_FAILURE = -1;

    /**
     * One buffer is reused for every read, so each read delivers at most 1024 bytes.
     */
    private final byte[] byteBuffer;
    private InputStream stream;

    public TCPListener(Connection connection) {
        super(connection);
        this.byteBuffer = new byte[1024];
    }

    @Override
    public void stop() {
        // stop is checked only between reads, so a blocked read can delay shutdown by up to the
        // socket timeout.
        stop = true;
    }

    @Override
    public Integer call() {
        try {
            while (!stop) {
                int byteCount;
                try {
                    // This blocks until data arrives, the stream ends or the 20-second timeout
                    // passes.
                    byteCount = stream.read(byteBuffer);
                    if (byteCount == -1) {
                        sendGatewayReset();
                        return STREAM_ENDED;
                    }
                } catch (SocketTimeoutException e) {
                    // No data within the socket timeout: keep waiting
                    continue;
                } catch (IOException e) {
                    sendGatewayReset();
                    return STREAM_ENDED;
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                outputStream.write(byteBuffer, 0, byteCount);


                // The pause lets the rest of a burst arrive. An interrupt here is caught by the
                // outer handler, which resets the gateway and returns -1.
                Thread.sleep(99);
                try {
                    while (stream.available() > 0) {
                        byteCount = stream.read(byteBuffer);

                        // Bytes collected before the stream ended are still forwarded before the
                        // reset.
                        if (byteCount == -1) {
                            sendReceivedBytes(outputStream.toByteArray());
                            sendGatewayReset();
                            return STREAM_ENDED;
                        }

                        outputStream.write(byteBuffer, 0, byteCount);
                    }
                } catch (SocketTimeoutException e) {
                    // Send what has been read so far
                } catch (IOException e) {
                    // An I/O error during the drain discards the bytes collected in this burst.
                    sendGatewayReset();
                    return STREAM_ENDED;
                }
                Log.d("IRULE_FEEDBACK_LISTENER", "Read all the bytes from the stream : " + new Date().getTime());
                sendReceivedBytes(outputStream.toByteArray());
                Log.d("IRULE_FEEDBACK_LISTENER", "Processed the feedback : " + new Date().getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendGatewayReset();
            return UNKNOWN_FAILURE;
        }
        return SHUTDOWN_SUCCESSFUL;

    }


    private void sendGatewayReset() {
        // The reset is skipped when stop is set, so a requested shutdown neither disconnects nor
        // posts a message.
        if (!stop) {
            connection.disconnect();
            Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(
                    1, 32768, 0);
            msg.sendToTarget();
        }
    }

    public synchronized void setSocket(Socket socket) throws IOException {

        try {
            // The 20-second timeout makes blocked reads return so the loop can check stop again.
            socket.setSoTimeout(20000);
            stream = socket.getInputStream();
        } catch (SocketException e) {
            Log.e("IRULE_TCP_FEEDBACK", "Unable to set socket timeout to 10 seconds", e);
            throw e;
        } catch (IOException e) {
            Log.e("IRULE_TCP_FEEDBACK", "Unable to get input stream from socket", e);
            throw e;
        }
    }

    @Override
    public void sendReceivedBytes(byte[] bytes) {
        super.sendReceivedBytes(bytes);
    }
}
