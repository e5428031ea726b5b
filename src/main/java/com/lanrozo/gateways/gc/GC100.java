/*
 * Extends the gateway with extra TCP connections for serial ports, which subclasses fill into
 * RS232Connections along with matching RS232Feedback and RelayFeedback processors. Connect,
 * disconnect, finish and status calls fan out from the main connection to every serial connection,
 * so the gateway counts as connected only when all of its links are. Incoming bytes arrive through
 * onReceiveData. Serial data goes to the feedback processor at the same array index.
 * Main-connection data is parsed for its module number and handed to the subclass's
 * processFeedback.
 */
package com.lanrozo.gateways.gc;

import android.os.Handler;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.TCPConnection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.io.UnsupportedEncodingException;

public abstract class GC100 extends GCGateway implements Handler.Callback {


    protected TCPConnection[] RS232Connections;
    protected FeedbackProcessor[] RS232Feedback;
    protected FeedbackProcessor[] RelayFeedback;

    protected GC100(String name, String hostAddress) {
        super(name, hostAddress, RELAY_PORT);
    }


    @Override
    public void addFeedbackDataProcessor(FeedbackProcessor.FeedbackDataProcessor processor, Path toWhat) {
        super.addFeedbackDataProcessor(processor, toWhat);
        for (FeedbackProcessor fbProcessor : RS232Feedback) {
            if (fbProcessor != null) {
                Path[] paths = fbProcessor.getPaths();
                for (Path path : paths) {
                    if (path.equals(toWhat)) {
                        fbProcessor.addFeedbackDataProcessor(processor);
                    }
                }
            }
        }
        if (RelayFeedback != null) {
            for (FeedbackProcessor fbProcessor : RelayFeedback) {
                for (Path path : fbProcessor.getPaths()) {
                    if (path.equals(toWhat)) {
                        fbProcessor.addFeedbackDataProcessor(processor);
                    }
                }
            }
        }
    }


    @Override
    public void finishConnecting() {
        super.finishConnecting();
        for (TCPConnection connection : RS232Connections) {
            connection.finishConnecting();
        }
    }


    @Override
    public ConnectionStatus connect() {
        boolean success = super.connect() == ConnectionStatus.CONNECTED;
        for (TCPConnection connection : RS232Connections) {
            // Copies the gateway's current host onto each serial connection before connecting, so
            // a changed address also applies to the serial ports.
            if (!connection.getHost().equals(hostAddress)) {
                connection.setHostAddress(hostAddress);
            }
            // once a connection has failed, the remaining ones are not attempted
            success = success && connection.connect() == ConnectionStatus.CONNECTED;
        }

        if (success) {
            return ConnectionStatus.CONNECTED;
        } else {
            return ConnectionStatus.NOT_CONNECTED;
        }
    }


    @Override
    public boolean disconnect() {
        boolean disconnected = super.disconnect();
        for (TCPConnection connection : RS232Connections) {
            // The disconnect call comes first so that every connection is closed even after an
            // earlier one has failed; the result is true only if all of them succeeded.
            disconnected = connection.disconnect() && disconnected;
        }
        return disconnected;
    }


    @Override
    public synchronized ConnectionStatus getConnectionStatus() {
        ConnectionStatus status = super.getConnectionStatus();
        for (TCPConnection connection : RS232Connections) {
            // Every serial connection's status is still queried, but once any link is not
            // connected the result stays NOT_CONNECTED.
            status = (status == ConnectionStatus.CONNECTED)
                    && (connection.getConnectionStatus() == ConnectionStatus.CONNECTED)
                    ? ConnectionStatus.CONNECTED : ConnectionStatus.NOT_CONNECTED;
        }
        return status;
    }


    protected Connection createConnection(String hostAddress, int port) {
        return IPConnection.createConnection(hostAddress, port, this);
    }


    @Override
    public boolean onReceiveData(byte[] data, Connection connection) {
        if (super.onReceiveData(data, connection)) {
            return false;
        }
        // Serial data is matched by position, so RS232Connections[i] feeds RS232Feedback[i], and
        // the processor runs on the shared executor rather than on the receiving thread.
        if (!this.connection.equals(connection)) {
            for (int i = 0; i < RS232Connections.length; i++) {
                if (RS232Connections[i].equals(connection)) {
                    GlobalApplication.executorService.execute(
                            new FeedbackProcessor.FeedbackRunnable(RS232Feedback[i], data));
                    break;
                }
            }
        } else {
            //process IR feedback data
            try {
                // Main-connection replies are comma-separated and their second field holds
                // module:connector; for example, "state,4:2,1" gives rightOvers ["4","2"].
                String s = new String(data, "UTF8");
                String[] leftSide = s.split(",");
                String[] rightOvers = leftSide[1].split(":");
                if (this instanceof GC10012) {
                    ((GC10012) this).processFeedback(rightOvers, data);
                } else if (this instanceof GC1006) {
                    ((GC1006) this).processFeedback(rightOvers, data);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
