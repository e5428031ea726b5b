/*
 * Relays the connect, disconnect and send requests of connections through the paired relay box
 * over HTTP while relaying is started, and turns the box's queued answers back into bus events.
 * The started flag gates everything: setStarted sets it from SetMinionServerEvent or stop, and
 * while it is false getRelayUrl throws RemoteServerStoppedException and polling ends. Polling is a
 * chain: setStarted(true) fires GetMessagesFromServer, getMessages fetches the queue, and each
 * fetch's onFinish fires the next event POLL_DELAY seconds later. Requests are JSON objects built
 * by createRequest under Message.Key names, and answers are parsed by
 * IncomingMessage.createMessage and dispatched by onMessage.
 */
package com.lanrozo.minion;

import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.HTTPConnection;
import com.lanrozo.connection.UDPConnection;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.GetMessagesFromServer;
import com.lanrozo.event.ReceivedDataEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.event.minion.AuthStatusEvent;
import com.lanrozo.event.minion.MinionServerChangeEvent;
import com.lanrozo.event.minion.SetMinionServerEvent;
import com.lanrozo.json.GsonProvider;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Installation;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Client of the paired relay box. While the box is not reachable directly (MinionActivator decides
 * and GlobalApplication passes it on as SetMinionServerEvent), connections ask the box to connect,
 * disconnect and send for them, and the box's answers are fetched from its message queue and fired
 * as the same events a direct connection fires.
 */
public class MinionServer implements SetMinionServerEvent.Handler, GetMessagesFromServer.Handler {
    private static final String LOG_TAG = MinionServer.class.getSimpleName();

    private static final String RELAY_PATH = "/relay/";
    private static final String CONTENT_TYPE = "application/json";
    // seconds between two fetches of the box's message queue
    private static final double POLL_DELAY = 1.0;

    private static MinionServer instance = null;

    private final MinionActivator activator;
    private final AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Written only under setStarted's lock but read without it by getMessages, its onFinish
     * callback and getRelayUrl, so volatile lets them see the latest value.
     */
    private volatile boolean started = false;

    /**
     * Synchronized so that two first callers cannot build two instances, each of which would
     * register itself on the bus.
     */
    public static synchronized MinionServer get() {
        if (instance == null) {
            instance = new MinionServer();
        }
        return instance;
    }

    private MinionServer() {
        activator = new MinionActivator();
        // Registering here means the single instance hears both event types from the moment it is
        // created.
        BusProvider.get().register(this, SetMinionServerEvent.TYPE);
        BusProvider.get().register(this, GetMessagesFromServer.TYPE);
    }

    public void startActivator() {
        activator.start();
    }

    public void stopActivator() {
        activator.stop();
    }

    /**
     * Stops relaying: no more requests are made and the message queue is no longer fetched.
     */
    public void stop() {
        setStarted(false);
    }

    public boolean isActivatorQueryingForMinion() {
        return activator.isQueryingForMinion();
    }

    public boolean shouldUseMinion() {
        return started;
    }

    @Override
    public void onSetMinionServer(SetMinionServerEvent event) {
        setStarted(event.getUseMinion());
    }

    /**
     * changed is taken before the assignment, so MinionServerChangeEvent fires only on a real
     * switch, such as false to true. The activator and polling are updated even when the value
     * repeats. A start uses cancelAndFireEvent, so a repeated start replaces any queued poll
     * instead of adding a second chain. A stop cancels queued polls, and a fetch still in flight
     * ends the chain because its onFinish then sees started false.
     */
    private synchronized void setStarted(boolean start) {
        boolean changed = started != start;
        started = start;
        activator.setIsServerStartered(start);
        if (start) {
            BusProvider.get().cancelAndFireEvent(new GetMessagesFromServer());
        } else {
            BusProvider.get().cancelEventsOfType(GetMessagesFromServer.TYPE);
        }
        if (changed) {
            BusProvider.get().fire(new MinionServerChangeEvent(start));
        }
    }

    /**
     * The handler only sees the HTTP reply to this post; the box's actual connection status
     * arrives later through the message queue as a ConnectionStatusMessage.
     */
    public void connect(Connection connection, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
        post("connect", createRequest(connection), handler);
    }

    public void disconnect(Connection connection, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
        post("disconnect", createRequest(connection), handler);
    }

    /**
     * Bytes go out as an array of unsigned ints, anything else (an HTTP command) as text.
     */
    public void sendData(Connection connection, Object data, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
        // The flag goes under the member "binary" and the payload under "data", as the Key names
        // map them. A byte array goes through GsonProvider's byte[] handling, and any other object
        // is sent as its toString text, such as an HTTP command.
        JsonObject request = createRequest(connection);
        boolean binary = data instanceof byte[];
        request.addProperty(Message.Key.DATA.toString(), binary);
        request.add(Message.Key.PAYLOAD.toString(), binary ? GsonProvider.GSON.toJsonTree(data, byte[].class) : GsonProvider.GSON.toJsonTree(data.toString()));
        post("send", request, handler);
    }

    @Override
    public void getMessages(GetMessagesFromServer evt) {
        // Returning without firing a new event is what stops the chain once relaying is off.
        if (!started) {
            return;
        }
        String url;
        try {
            // The URL is the box URL followed by "/relay/messages?phone=" and this installation's
            // id.
            url = getRelayUrl("messages") + "?" + Message.Key.PHONE + "=" + getPhoneId();
        } catch (RemoteServerStoppedException e) {
            // A missing box URL also ends the chain, since no new poll is fired; only another
            // start begins polling again.
            return;
        }
        // The handler is bound to the main looper, so onMessage fires its events and the next poll
        // is fired from the main thread.
        httpClient.get(url, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON array. Elements for which createMessage returns null
                    // are skipped. If an element throws, the messages before it have already been
                    // fired and the rest of the batch is dropped.
                    JsonArray messages = JsonParser.parseString(new String(responseBody, "UTF-8")).getAsJsonArray();
                    for (JsonElement element : messages) {
                        IncomingMessage message = IncomingMessage.createMessage(element);
                        if (message != null) {
                            onMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Unreadable messages from the relay box", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(LOG_TAG, "Cannot get messages from the relay box", error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so a failed fetch still schedules
                // the next one.
                if (started) {
                    BusProvider.get().fire(new GetMessagesFromServer(), POLL_DELAY);
                }
            }
        });
    }

    /**
     * Fires the event a direct connection would have fired for this message.
     */
    void onMessage(IncomingMessage message) {
        // Answers to the box's own requests come back here, so each branch fires the same event a
        // direct connection would, keyed by host and port.
        if (message instanceof ConnectionStatusMessage) {
            // replaces the pending connect timeout that Connection queued for this host and port
            BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(message.getHost(), message.getPort(), ((ConnectionStatusMessage) message).getStatus(), true));
        } else if (message instanceof DataMessage) {
            BusProvider.get().fire(new ReceivedDataEvent(message.getHost(), message.getPort(), ((DataMessage) message).getData()));
        } else if (message instanceof SendStatusMessage) {
            SendStatusMessage statusMessage = (SendStatusMessage) message;
            // Auth answers arrive as SendStatusMessage. Their status is mapped to AuthStatus by
            // constant name, so valueOf throws IllegalArgumentException for any status name that
            // AuthStatus lacks.
            if (message.getType() == IncomingMessage.Type.AUTH_STATUS) {
                if (statusMessage.getStatus() != null) {
                    BusProvider.get().fire(new AuthStatusEvent(message.getHost(), message.getPort(), AuthStatusMessage.AuthStatus.valueOf(statusMessage.getStatus().name())));
                }
            } else {
                // The status passed on may be null; only auth answers check for null.
                BusProvider.get().fire(new SendStatusEvent(message.getHost(), message.getPort(), statusMessage.getStatus()));
            }
        }
    }

    /**
     * For a UDP connection the request holds phone, uuid, host, port and kind "UDP". Only an
     * HTTPConnection gets kind "HTTP" plus its method, and any other connection is sent as "TCP".
     */
    private JsonObject createRequest(Connection connection) {
        JsonObject request = new JsonObject();
        request.addProperty(Message.Key.PHONE.toString(), getPhoneId());
        request.addProperty(Message.Key.UUID.toString(), connection.getUUID().toString());
        request.addProperty(Message.Key.HOST.toString(), connection.getHost());
        request.addProperty(Message.Key.PORT.toString(), connection.getPort());
        request.addProperty(Message.Key.KIND.toString(), connection instanceof HTTPConnection ? "HTTP" : connection instanceof UDPConnection ? "UDP" : "TCP");
        if (connection instanceof HTTPConnection) {
            request.addProperty(Message.Key.METHOD.toString(), ((HTTPConnection) connection).getMethod());
        }
        return request;
    }

    /**
     * getRelayUrl runs before the request is built, so a stopped server throws before any network
     * call. UTF-8 is supported on every Java platform, so the encoding exception cannot occur and
     * is rethrown unchecked.
     */
    private void post(String action, JsonObject request, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
        String url = getRelayUrl(action);
        try {
            httpClient.post(null, url, new StringEntity(request.toString(), "UTF-8"), CONTENT_TYPE, handler);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getRelayUrl(String action) throws RemoteServerStoppedException {
        // Settings are read again on each call, so a changed box URL applies from the next request
        // on.
        Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
        String boxConfigUrl = settings != null ? settings.getBoxConfigUrl() : null;
        // A stopped server, missing settings and an empty URL all throw, which callers treat as
        // the cue to use the connection directly. Otherwise box URL B and action "send" give B +
        // "/relay/send".
        if (!started || boxConfigUrl == null || "".equals(boxConfigUrl)) {
            throw new RemoteServerStoppedException();
        }
        return boxConfigUrl + RELAY_PATH + action;
    }

    /**
     * The same id goes into every request body and into the queue query.
     */
    private static String getPhoneId() {
        return Installation.id(GlobalApplication.getApplication());
    }
}
