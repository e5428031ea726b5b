/*
 * Drives a gateway model with one main connection for IR commands and a single serial connection.
 * sendData wraps IR payloads in a CR-terminated sendir command addressed to module 2 and passes
 * serial payloads through raw, while sendStopIR sends the matching stop command. Feedback
 * processors cover three IR channels and one serial port, and processFeedback forwards state
 * replies from the main connection to the IR processor.
 */
package com.lanrozo.gateways.gc;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.connection.TCPConnection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateways;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GC1006 extends GC100{
    private static final String LOG_TAG = "";
    private static final String TYPE = Gateways.GC_100_6;

    /**
     * Shared by all instances of this class and separate from the counter in GC10012; it cycles
     * from 1 to 65534, then 0.
     */
    private static int messageId = 0;

    public GC1006(String name, String hostAddress) {
        super(name, hostAddress);
        // Assigns the main connection here; the single serial connection below is channel 1 at
        // index 0.
        this.connection = createConnection();
        RS232Connections = new TCPConnection[]{
                (TCPConnection) createConnection(this.hostAddress, RS232_PORT)
        };
    }


    @Override
    public boolean sendData(Object data, Path path, Map<String, Object> params) {
        if (data instanceof byte[] && getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
            byte[] b = (byte[]) data;
            // Matching here uses contains and is case-sensitive, while sendStopIR compares with
            // equalsIgnoreCase.
            if (path.getOutputType().contains("IR")) {
                ByteArrayOutputStream baos;
                baos = new ByteArrayOutputStream();
                //build sendir or query string
                messageId = ++messageId % 65535;
                StringBuilder sb = new StringBuilder();
                String messageType = "sendir";
                String channel = "2";
                try {
                    // A payload starting with "getstate" goes out unchanged. Any other payload is
                    // addressed to module 2 with the path's channel as connector, so channel 3
                    // with messageId 8 gives "sendir,2:3,8," before the payload and the closing
                    // carriage return.
                    if (new String(b, "UTF8").indexOf("getstate") != 0)
                        sb.append(messageType).append(",").append(channel)
                                .append(":").append(path.getOutputChannel())
                                .append(",").append(messageId).append(",");
                    baos.write(sb.toString().getBytes("UTF8"));
                    baos.write(b);
                    baos.write(new byte[]{13});
                    connection.sendData(baos.toByteArray());
                    resetTimeout();
                } catch (Exception e) {
                    //error sending
                    BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                    startReconnect();
                }
            } else if (path.getOutputType().contains("RS232")) {
                // Output channel 1 maps to index 0, the only serial connection; the payload is
                // sent raw with no terminator.
                TCPConnection connection = RS232Connections[path.getOutputChannel() - 1];
                try {
                    connection.sendData(b);
                } catch (Exception e) {
                    //error sending command
                    BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                    startReconnect();
                }
            }
        } else {
            // When the payload is not a byte array or any link is down, a failure event carrying
            // the gateway's own host and port is posted and a reconnect starts.
            BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
            startReconnect();
        }
        return false;
    }

    @Override
    protected Connection createConnection() {
        return IPConnection.createConnection(this.hostAddress, this.port, this);
    }


    @Override
    public String getGatewayType() {
        return TYPE;
    }


    @Override
    public void sendStopIR(Path irPath) {
        if (irPath.getOutputType().equalsIgnoreCase("IR")) {
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            messageId = ++messageId % 65535;
            StringBuilder sb = new StringBuilder();
            String messageType = "stopir";
            // Channel 2, for example, gives "stopir,2:2" followed by a carriage return; the
            // message id is advanced but not included.
            sb.append(messageType).append(",").append("2")
                    .append(":").append(irPath.getOutputChannel());
            try {
                baos.write(sb.toString().getBytes("UTF8"));
                baos.write(new byte[]{13});
                connection.sendData(baos.toByteArray());
                resetTimeout();
            } catch (Exception e) {
                //error sending
                BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
            }
        }
    }


    @Override
    protected FeedbackProcessor createFeedbackProcessor() {
        // Channels 1 to 3 go to the returned IR processor, and the serial processor is stored in
        // RS232Feedback at index 0 to match RS232Connections.
        Path[] irPaths = new Path[3];
        for (int i = 0; i < irPaths.length; i++) {
            irPaths[i] = new Path(getGatewayType(), name, "IR");
            irPaths[i].setOutputChannel(i + 1);
        }

        Path[] rs232Paths = new Path[]{new Path(getGatewayType(), name, "RS232")};
        rs232Paths[0].setOutputChannel(1);
        RS232Feedback = new FeedbackProcessor[]{new FeedbackProcessor(rs232Paths)};
        return new FeedbackProcessor(irPaths);
    }

    public void processFeedback(String[] rightOvers, byte[] data) {
        try {
            String s2 = new String(data, "UTF8");
            // rightOvers is not used here; replies starting with "completeir" are dropped and only
            // "state" replies reach the IR processor.
            if (s2.indexOf("completeir") == 0) {
                //discard
            } else if (s2.indexOf("state") == 0) {
                GlobalApplication.executorService.execute(
                        new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, data));
            }
        } catch (UnsupportedEncodingException e) {
            Log.i(LOG_TAG, "Unable to create string with UTF-8 encoding", e);
        }
    }
}
