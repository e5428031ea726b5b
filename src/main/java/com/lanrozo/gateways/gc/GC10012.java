/*
 * Drives a gateway model with one main connection for IR and relay commands and two serial
 * connections on separate ports. sendData turns a byte payload into a CR-terminated text command
 * whose prefix depends on the path's output type, and sendStopIR sends the matching stop command.
 * Both restart the response timeout after sending. createFeedbackProcessor builds feedback
 * processors for six IR channels, one relay and two serial ports, and processFeedback routes
 * parsed main-connection replies to them by module number.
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

public class GC10012 extends GC100 {

    private static final String LOG_TAG = GC10012.class.getSimpleName();
    private static final String TYPE = Gateways.GC_100_12;
    /**
     * Shared by all instances of this class and increased before each IR command; the modulo makes
     * it run from 1 to 65534, then 0, and start again.
     */
    private static int messageId = 0;

    public GC10012(String name, String hostAddress) {
        super(name, hostAddress);
        // Index 0 is serial channel 1 on RS232_PORT and index 1 is channel 2 on RS232_PORT_2; both
        // sendData and feedback routing rely on this order.
        RS232Connections = new TCPConnection[]{
                (TCPConnection) createConnection(this.hostAddress, RS232_PORT),
                (TCPConnection) createConnection(this.hostAddress, RS232_PORT_2)
        };
    }


    @Override
    public boolean sendData(Object data, Path path, Map<String, Object> params) {
        // Nothing is sent unless the payload is a byte array and the main and both serial
        // connections are connected; the method returns false in every case.
        if (data instanceof byte[] && getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
            byte[] b = (byte[]) data;
            if (path.getOutputType().equalsIgnoreCase("IR")) {
                ByteArrayOutputStream baos;
                baos = new ByteArrayOutputStream();
                //build sendir or query string
                messageId = ++messageId % 65535;
                //split in two
                int[] pipes = getPipe(path.getOutputChannel());
                StringBuilder sb = new StringBuilder();
                String messageType = "sendir";
                try {
                    // A payload starting with "getstate" is sent unchanged; any other payload gets
                    // an address prefix, so channel 5 with messageId 7 gives "sendir,5:2,7,"
                    // before the payload.
                    if (new String(b, "UTF8").indexOf("getstate") != 0)
                        sb.append(messageType).append(",").append(pipes[0]).append(":")
                                .append(pipes[1]).append(",").append(messageId).append(",");
                    baos.write(sb.toString().getBytes("UTF8"));
                    baos.write(b);
                    // Byte 13 is a carriage return, which ends each command.
                    baos.write(new byte[]{13});
                    connection.sendData(baos.toByteArray());
                    // Restarting the timeout after each send means that a missing reply triggers a
                    // reconnect through the base handler.
                    resetTimeout();
                } catch (Exception e) {
                    //error sending
                    startReconnect();
                    BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                }
            } else if (path.getOutputType().equalsIgnoreCase("Relay")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                StringBuilder sb = new StringBuilder();
                String messageType = "setstate";
                // Relay commands always address module 3, which is the module number that
                // processFeedback treats as relay feedback.
                int channel = 3;
                try {
                    if (new String(b, "UTF8").indexOf("getstate") != 0)
                        sb.append(messageType).append(",").append(channel).append(":");
                    baos.write(sb.toString().getBytes("UTF8"));
                    baos.write(b);
                    baos.write(new byte[]{13});
                    connection.sendData(baos.toByteArray());
                    resetTimeout();
                } catch (Exception e) {
                    //error sending
                    startReconnect();
                    BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                }
            } else if (path.getOutputType().equalsIgnoreCase("RS232")) {
                // Output channel 1 or 2 selects the serial connection by index; the payload goes
                // out raw, with no prefix or terminator.
                TCPConnection connection = RS232Connections[path.getOutputChannel() - 1];
                if (connection != null) {
                    try {
                        connection.sendData(b);
                    } catch (Exception e) {
                        startReconnect();
                        BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps IR channels 1 to 3 onto module 4 and channels 4 to 6 onto module 5, each with connector
     * 1 to 3, so channel 5 gives {5, 2}. Any other channel falls through and gets {1, 1}.
     */
    private int[] getPipe(int channel) {
        int[] pipe = new int[]{1, 1};
        switch (channel) {
            case 1:
            case 2:
            case 3:
                pipe[0] = 4;
                pipe[1] = channel;
                break;
            case 4:
            case 5:
            case 6:
                pipe[0] = 5;
                pipe[1] = channel - 3;
                break;
        }
        return pipe;
    }


    @Override
    public String getGatewayType() {
        return TYPE;
    }

    @Override
    protected Connection createConnection() {
        return IPConnection.createConnection(this.hostAddress, this.port, this);
    }


    @Override
    public void sendStopIR(Path irPath) {
        if (irPath.getOutputType().equalsIgnoreCase("IR")) {
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            messageId = ++messageId % 65535;
            int[] pipes = getPipe(irPath.getOutputChannel());
            String messageType = "stopir";
            // Uses the same module:connector mapping as sendData, so channel 2 gives "stopir,4:2";
            // messageId is advanced but not sent.
            String s = messageType + "," + pipes[0] + ":" + pipes[1];
            try {
                baos.write(s.getBytes("UTF8"));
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
        // The returned processor covers IR channels 1 to 6, while the relay and serial processors
        // are stored in the inherited arrays that GC100 routes to.
        Path[] irPaths = new Path[6];
        for (int i = 0; i < irPaths.length; i++) {
            irPaths[i] = new Path(getGatewayType(), name, "IR");
            irPaths[i].setOutputChannel(i + 1);
        }

        Path[] relayPaths = new Path[]{new Path(getGatewayType(), name, "Relay")};
        relayPaths[0].setOutputChannel(1);
        RelayFeedback = new FeedbackProcessor[]{new FeedbackProcessor(relayPaths)};

        Path[] rs232Paths = new Path[]{new Path(getGatewayType(), name, "RS232")};
        rs232Paths[0].setOutputChannel(1);
        Path[] rs232Paths2 = new Path[]{new Path(getGatewayType(), name, "RS232")};
        rs232Paths2[0].setOutputChannel(2);
        RS232Feedback = new FeedbackProcessor[]{new FeedbackProcessor(rs232Paths),
                new FeedbackProcessor(rs232Paths2)};

        return new FeedbackProcessor(irPaths);
    }


    public void processFeedback(String[] rightOvers, byte[] data) {
        try {
            String s2 = new String(data, "UTF8");
            // rightOvers[0] is the module number parsed by GC100.onReceiveData: module 3 feeds the
            // relay processor, and modules 4 and 5 feed the IR processor.
            if (rightOvers[0].equals("3")) {
                //Relay connector
                GlobalApplication.executorService.execute(
                        new FeedbackProcessor.FeedbackRunnable(RelayFeedback[0], data));
            } else if (rightOvers[0].equals("4") || rightOvers[0].equals("5")) {
                // IR replies starting with "completeir" are dropped and only "state" replies are
                // forwarded; any other reply is ignored.
                if (s2.indexOf("completeir") == 0) {
                    //discard
                } else if (s2.indexOf("state") == 0) {
                    GlobalApplication.executorService.execute(
                            new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, data));
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.v(LOG_TAG, "Unable to convert bytes to string using UTF-8", e);
        }
    }
}
