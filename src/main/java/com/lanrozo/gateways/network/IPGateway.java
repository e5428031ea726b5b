/*
 * Base class for gateways reached over IP, adding Wake-on-LAN, username and password storage, and
 * an authenticated flag to Gateway. connect sends a wake packet first when enabled, disconnect
 * clears the authenticated flag, and setAuthenticated announces a successful authentication on the
 * event bus. Credentials are kept here and copied into the current connection whenever they
 * change. Received data is logged and passed to the feedback processor on the shared executor.
 */
package com.lanrozo.gateways.network;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GatewayAuthenticatedStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.minion.MinionServer;
import com.lanrozo.utils.Utility;

import java.io.IOException;

public abstract class IPGateway extends Gateway {

    private static final String LOG_TAG = "IP_GATEWAY";
    // Wake on lan Support
    protected Integer wolDelay = 0;
    protected boolean enableWOL = false;
    protected String macAddress = "";
    private String username = "";
    private String password = "";

    private boolean authenticated = false;

    public IPGateway(String tag, String url, int port) {
        super(tag, url, port);
    }

    public IPGateway(String tag, String url, int port, int homeScreenId) {
        super(tag, url, port, homeScreenId);
    }

    protected IPGateway(String tag, String url, int port,
                        boolean enableWOLStartup, int wolStartupDelay,
                        String macAddress) {
        // The WOL settings are applied through the setters, so a null MAC address keeps the empty
        // default.
        super(tag, url, port);

        setEnableWOL(enableWOLStartup);
        setWolDelay(wolStartupDelay);
        setMacAddress(macAddress);
    }

    protected final void sendWOL() {
        Utility.sendWOL(macAddress);
    }

    @Override
    public ConnectionStatus connect() {
        // No wake packet is sent when MinionServer reports that it should be used.
        if (enableWOL && !MinionServer.get().shouldUseMinion()) {
            sendWOL();
        }
        return super.connect();
    }

    @Override
    public boolean disconnect() {
        // Cleared before disconnecting, so a later connect starts unauthenticated until
        // setAuthenticated(true) is called again.
        authenticated = false;
        return super.disconnect();
    }

    protected void setAuthenticated(boolean status) {
        authenticated = status;

        // If authenticated, send a status event so it updates the ui
        if (authenticated) {
            BusProvider.get().fire(
                    new GatewayAuthenticatedStatusEvent(this, authenticated));
        }

    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public Integer getWolDelay() {
        return wolDelay;
    }

    public void setWolDelay(Integer wolDelay) {
        this.wolDelay = wolDelay;
    }

    public boolean isEnableWOL() {
        return enableWOL;
    }

    public void setEnableWOL(boolean enableWOL) {
        this.enableWOL = enableWOL;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        // Null is ignored, so the previous address, empty by default, is kept.
        if (macAddress != null) {
            this.macAddress = macAddress;
        }
    }

    // Gets the Username
    public String getUsername() {
        return this.username;
    }

    // Sets the Username
    public void setUsername(String username) {
        this.username = username;

        // Pushed into an existing connection so the change applies without reconnecting;
        // HTTPGateway.createConnection reads the value back for new connections.
        if (this.connection != null) {
            this.connection.setUsername(this.username);
        }
    }

    // Gets the password
    public String getPassword() {
        return this.password;
    }

    // Sets the Password
    public void setPassword(String password) {
        this.password = password;

        if (this.connection != null) {
            this.connection.setPassword(this.password);
        }
    }

    @Override
    public boolean onReceiveData(byte[] data, Connection connection)
            throws IOException {
        // Decoded as UTF-8 only for logging; the raw bytes, not the string, are handed to the
        // feedback processor.
        String hexstring = new String(data, "UTF8");
        Log.d("Message BYTES", hexstring.toUpperCase());

        // Send the data along for processing.
        GlobalApplication.executorService
                .execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, data));

        // Returns true once the data is queued, before it has been processed.
        return true;
    }

}
