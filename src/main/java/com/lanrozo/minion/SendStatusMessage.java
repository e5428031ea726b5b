/*
 * An incoming message that carries a send status, exposed by getStatus.
 */
package com.lanrozo.minion;

import com.lanrozo.connection.SendStatus;

public class SendStatusMessage extends IncomingMessage {

    public SendStatus status;

    public SendStatus getStatus() {
        return status;
    }
}
