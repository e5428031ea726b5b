/*
 * Incoming message whose status field holds an authentication outcome, success or failure.
 */
package com.lanrozo.minion;

public class AuthStatusMessage extends IncomingMessage {
    private AuthStatus status;

    public AuthStatus getStatus() {
        return status;
    }

    public enum AuthStatus {
        SUCCESS,
        FAILURE
    }
}
