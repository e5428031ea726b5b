/*
 * Incoming message whose status field Gson fills with a connection status.
 */
package com.lanrozo.minion;

import com.lanrozo.connection.ConnectionStatus;

public class ConnectionStatusMessage extends IncomingMessage {

    public ConnectionStatus status;

    public ConnectionStatus getStatus(){
        return status;
    }
}
