/*
 * Links one device to the app, either through the shared MinionServer relay or directly through a
 * subclass transport such as HTTP, TCP or UDP. connect picks the route: it returns UNAVAILABLE
 * when no relay is used, which tells the subclass to set up its own link, and returns CONNECTING
 * or CONNECTED when the relay handles it. connectionStatus is changed both by these calls and by
 * ConnectionStatusEvents arriving on the bus, which the constructor subscribes to. trySendData
 * follows the same split: UNAVAILABLE tells the subclass to send directly, while WAITING means the
 * relay took the data and reports any failure later as a SendStatusEvent.
 */
package com.lanrozo.connection;

import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.GatewayIconUpdateEvent;
import com.lanrozo.event.ReceivedDataEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.ConnectionListener;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.fc.FCGateway;
import com.lanrozo.gateways.gc.GCGateway;
import com.lanrozo.minion.MinionServer;
import com.lanrozo.minion.RemoteServerStoppedException;
import com.lanrozo.utils.ConnectionUUIDGenerator;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.Header;

public abstract class Connection implements ConnectionStatusEvent.Handler, ReceivedDataEvent.Handler {
    protected static final String LOG_TAG = Connection.class.getSimpleName();
    /**
     * A non-null value means this connection is routed through the relay. It is set in connect or
     * trySendData, and cleared when the relay is not in use or when a server-originated
     * NOT_CONNECTED event arrives.
     */
    private MinionServer minionServer = null;
    protected int port = 0;
    protected String password = null;
    protected String hostAddress;
    protected String username;
    /**
     * Generated once per instance and attached to every ConnectionStatusEvent this class fires.
     */
    UUID uuid;
    protected ConnectionListener connectionListener;
    protected ConnectionStatus connectionStatus = ConnectionStatus.NOT_CONNECTED;
    protected Gateway gateway;

    protected Connection(String host, int port, Gateway gateway) {
        this.hostAddress = host;
        this.port = port;
        this.gateway = gateway;
        uuid = ConnectionUUIDGenerator.createConnectionUUID();
        // Registering in the constructor means each instance receives status and data events from
        // creation on; nothing in this class unregisters it.
        BusProvider.get().register(this, ConnectionStatusEvent.TYPE);
        BusProvider.get().register(this, ReceivedDataEvent.TYPE);
    }

    public ConnectionStatus connect() {
        // Re-entry guard: while CONNECTING or CONNECTED, the current status is returned unchanged,
        // so repeated calls never start a second attempt.
        if (getConnectionStatus() != ConnectionStatus.CONNECTING && getConnectionStatus() != ConnectionStatus.CONNECTED) {
            // While the activator is querying, the connection is only marked CONNECTING and no
            // request is sent; a later status event or call must move it on.
            if (MinionServer.get().isActivatorQueryingForMinion()) {
                connectionStatus = ConnectionStatus.CONNECTING;
            } else {
                if (MinionServer.get().shouldUseMinion()) {
                    minionServer = MinionServer.get();
                    //we will hear back about this connection later.
                    if (this instanceof HTTPConnection) {
                        //in this case, we'll consider this 'connected' because it's easy
                        connectionStatus = ConnectionStatus.CONNECTED;
                        return getConnectionStatus();
                    } else {
                        connectionStatus = ConnectionStatus.CONNECTING;
                        try {
                            // Callbacks run on the main Looper. onSuccess is empty because success
                            // is expected to come back later through the bus as a status event.
                            minionServer.connect(this, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                                @Override
                                public void onSuccess(final int status, final Header[] headers, final byte[] bytes) {
                                }

                                @Override
                                public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable error) {
                                    Log.d(LOG_TAG, "Failed to send connect request", error);
                                    BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));
                                }
                            });
                            // the remote server relays this connection, so allow a longer response timeout
                            if (gateway instanceof GCGateway) {
                                ((GCGateway) gateway).setResponseTimeout(6.0);
                            } else if (gateway instanceof FCGateway) {
                                ((FCGateway) gateway).setResponseTimeout(6.0);
                            }
                            // Fired with a 5.0 argument after the request and timeout are set up;
                            // connectionStatus stays CONNECTING here and changes only when a
                            // status event reaches onConnectionStatusChange.
                            BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid), 5.0);

                        } catch (final RemoteServerStoppedException e) {
                            // A stopped relay resets the status directly, without firing an event.
                            connectionStatus = ConnectionStatus.NOT_CONNECTED;
                            return ConnectionStatus.NOT_CONNECTED;
                        } catch (final Exception e) {
                            // Any other failure fires an immediate NOT_CONNECTED event; the field
                            // itself changes only when the handler receives that event.
                            BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));
                        }
                        return getConnectionStatus();
                    }
                } else {
                    minionServer = null;
                    //no remote server in use, fail the connection attempt in a reasonable amount of time
                    if (gateway instanceof GCGateway) {
                        ((GCGateway) gateway).setResponseTimeout(3.5);
                    } else if (gateway instanceof FCGateway) {
                        ((FCGateway) gateway).setResponseTimeout(3.5);
                    }
                    // UNAVAILABLE means no relay is in use; HTTPConnection.connect checks for
                    // exactly this value before setting up its direct link.
                    connectionStatus = ConnectionStatus.UNAVAILABLE;
                }
            }
            return getConnectionStatus();
        } else {
            return getConnectionStatus();
        }
    }

    public Gateway getGateway() {
        return gateway;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Acts only on relayed connections; otherwise it returns false and leaves the status alone, so
     * direct transports must handle their own disconnect.
     */
    public boolean disconnect() {
        if (minionServer != null) {
            boolean result = true;
            try {
                minionServer.disconnect(this, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(final int status, final Header[] headers, final byte[] bytes) {
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable error) {
                        Log.d(LOG_TAG, "Failed to send disconnect request", error);
                    }
                });
            } catch (final RemoteServerStoppedException e) {

            } catch (final Exception e) {

            }
            // NOT_CONNECTED is announced whether or not the disconnect request succeeds, and
            // result is always true on this path.
            BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));
            return result;
        }
        return false;
    }


    /**
     * The status is taken from the event. A server-originated NOT_CONNECTED drops the relay
     * reference, so the next connect re-evaluates the route. A reconnect starts only when dropping
     * from CONNECTED and the event does not suppress it; for example, a move from CONNECTING to
     * NOT_CONNECTED never reconnects.
     */
    public void onConnectionStatusChange(ConnectionStatusEvent status) {
        ConnectionStatus old = connectionStatus;
        connectionStatus = status.getStatus();
        if (connectionStatus == ConnectionStatus.NOT_CONNECTED) {
            if (status.isFromServer()) {
                minionServer = null;
            }
            if (old == ConnectionStatus.CONNECTED && !status.suppressReconnect()) {
                gateway.startReconnect();
            }
        }

        //update the gateway icon
        BusProvider.get().fire(GatewayIconUpdateEvent.get());
    }

    public String getHost() {
        return hostAddress;
    }

    public Integer getPort() {
        return port;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * Subclasses send directly here. HTTPConnection calls trySendData first and sends itself only
     * when that returns UNAVAILABLE.
     */
    public abstract void sendData(Object data) throws IOException;

    public void onReceiveData(byte[] data) throws IOException {
        gateway.onReceiveData(data, this);
    }

    public SendStatus trySendData(Object data) {
        // When the relay should be used but is not attached, only HTTP connections attach to it
        // here; any other connection keeps a null reference and gets UNAVAILABLE.
        if (MinionServer.get().shouldUseMinion() && minionServer == null) {
            Log.v(LOG_TAG, "Should use minion and minion server is null, wait for the server");
            if (this instanceof HTTPConnection) {
                minionServer = MinionServer.get();
            }
        }
        if (minionServer != null) {
            // With a relay attached, null data sends nothing and still reports WAITING.
            if (data == null) {
                return SendStatus.WAITING;
            } else {
                try {
                    minionServer.sendData(this, data, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                        @Override
                        public void onSuccess(final int status, final Header[] headers, final byte[] bytes) {
                        }

                        @Override
                        public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable error) {
                            Log.e(LOG_TAG, "Failure sending command to remote server", error);
                            BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.FAILURE));
                        }
                    });
                } catch (final RemoteServerStoppedException e) {
                    BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.FAILURE));
                } catch (Exception e) {
                    BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.FAILURE));
                }
            }
            // WAITING is returned even when the send threw, because failures are reported
            // separately as SendStatusEvents.
            return SendStatus.WAITING;
        } else {
            return SendStatus.UNAVAILABLE;
        }
    }

    /**
     * Any state other than CONNECTED collapses to NOT_CONNECTED without firing an event.
     */
    public void finishConnecting() {
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            connectionStatus = ConnectionStatus.NOT_CONNECTED;
        }
    }

    public void setPassword(String password) {
        this.password = password;
        // if already connected, forcefully disconnect
        if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
            // Changing credentials while connected forces a disconnect, so the new values take
            // effect on the next connect.
            this.disconnect();
        }
    }

    public void setUsername(String username) {
        this.username = username;
        // if already connected, forcefully disconnect
        if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
            this.disconnect();
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
