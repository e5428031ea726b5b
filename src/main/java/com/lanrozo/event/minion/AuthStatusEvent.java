/*
 * Carries an authentication status for one host and port. It is delivered only to handlers that
 * report the same host and port and are NetworkGateway instances, and only when a status is
 * present.
 */
package com.lanrozo.event.minion;

import com.lanrozo.event.BaseEvent;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.minion.AuthStatusMessage;

public class AuthStatusEvent extends BaseEvent<AuthStatusEvent.Handler> {

    public static interface Handler {
        public String getHost();
        public Integer getPort();
        public void onAuthStatusChange(AuthStatusEvent authStatusEvent);
    }

    private final Integer port;
    private final String host;
    private AuthStatusMessage.AuthStatus status;

    public static final String TYPE = AuthStatusEvent.class.getSimpleName();

    @Override
    public String getType() {
        return TYPE;
    }

    public AuthStatusEvent(String host, int port, AuthStatusMessage.AuthStatus status) {
        this.port = port;
        this.host = host;
        this.status = status;
    }

    public AuthStatusMessage.AuthStatus getStatus() {
        return status;
    }

    /**
     * The host must be non-null and equal to the handler's host. The port was boxed from an int in
     * the constructor, so it is never null; a handler returning a null port simply does not match.
     */
    protected boolean isForThisHandler(Handler h) {
        return host != null && host.equals(h.getHost()) && port.equals(h.getPort());
    }

    @Override
    public void dispatch(Handler h) {
        // A null status makes dispatch deliver nothing to any handler.
        if (status != null){
            if ( isForThisHandler(h) && (h instanceof NetworkGateway) ) {
                h.onAuthStatusChange(this);
            }
        }
    }
}
