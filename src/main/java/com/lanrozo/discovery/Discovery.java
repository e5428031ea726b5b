/*
 * Base for discovery mechanisms that start and stop a scan, with an optional timed stop.
 * startWithTimeout starts the scan and posts a delayed STOP message to a handler on the main
 * looper, which calls stop when the message arrives.
 */
package com.lanrozo.discovery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class Discovery implements Handler.Callback {
    private static final int STOP = 0;
    protected Handler messageHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    public boolean handleMessage(Message msg) {
        boolean returnValue = false;

        switch (msg.what) {
            case STOP:
                stop();
                returnValue = true;
                break;
        }

        // Returning false lets other message codes fall through to the Handler's own
        // handleMessage.
        return returnValue;
    }

    public abstract void start();

    public abstract void stop();

    public void startWithTimeout(long timeout) {
        start();
        // Drops any pending STOP, so calling again restarts the countdown instead of stopping at
        // the earlier deadline.
        messageHandler.removeMessages(STOP);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(STOP), timeout);
    }
}
