/*
 * Supplies port numbers and a response watchdog for these gateways. Each send calls resetTimeout,
 * which schedules a timeout message on a main-thread Handler. Data arriving on the main connection
 * posts a message that cancels it, and if the timeout fires first, handleMessage starts a
 * reconnect.
 */
package com.lanrozo.gateways.gc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanrozo.connection.Connection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;

import java.util.Date;

public abstract class GCGateway extends Gateway implements Handler.Callback {
    protected static final int IR_PORT = 4998;
    protected static final int RELAY_PORT = IR_PORT;
    protected static final int RS232_PORT = 4999;
    protected static final int RS232_PORT_2 = 5000;
    private static final String LOG_TAG = "GC_GATEWAY";
    protected static final int RESPONSE_TIMEOUT_MESSAGE = 0;
    /**
     * Must differ from RESPONSE_TIMEOUT_MESSAGE, because handleMessage tells the two apart by the
     * what field.
     */
    protected static final int REMOVE_MESSAGES = 0x8000;

    protected Handler responseHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Milliseconds the gateway waits for a reply after a send before reconnecting.
     */
    private int responseTimeout = 3500;

    protected GCGateway(String name, String hostAddress, int port) {
        super(name, hostAddress, port);
    }

    public void sendStopIR(Path irPath) {
        // Do nothing for default
    }

    public void setResponseTimeout(double timeout) {
        // Takes seconds and stores milliseconds, so 2.5 becomes 2500; fractions of a millisecond
        // are truncated.
        responseTimeout = Double.valueOf(1000 * timeout).intValue();
    }

    protected void resetTimeout() {
        Log.v(LOG_TAG, "Resetting Timeout : " + new Date().getTime());
        if (responseHandler.hasMessages(RESPONSE_TIMEOUT_MESSAGE)) {
            responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
        }
        // Removing the pending message first keeps at most one timeout scheduled here, so only the
        // most recent send's deadline counts.
        responseHandler.sendEmptyMessageAtTime(RESPONSE_TIMEOUT_MESSAGE, SystemClock.uptimeMillis() + responseTimeout);
        Log.v(LOG_TAG, "Sent RESPONSE_TIMEOUT_MESSAGE");
    }

    @Override
    public boolean onReceiveData(byte[] data, Connection connection) {
        Log.v(LOG_TAG, "Recieved DATA : " + new Date().getTime());
        Log.v(LOG_TAG, new String(data));
        if (this.connection.equals(connection)) {
            Message m = responseHandler.obtainMessage(REMOVE_MESSAGES);
            // Posting at the front of the queue lets the cancel run before an already-due timeout
            // message.
            responseHandler.sendMessageAtFrontOfQueue(m);
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case RESPONSE_TIMEOUT_MESSAGE: {
                Log.d(LOG_TAG, "Reset Connection : " + (SystemClock.uptimeMillis() - responseTimeout));
                startReconnect();
                break;
            }
            case REMOVE_MESSAGES: {
                responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
                break;
            }
        }
        return true;
    }
}
