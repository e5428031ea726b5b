/*
 * Base for gateways whose requests go through an OAuth client; it always reports itself connected.
 * initialize must run first: it stores the activity used for toasts and broadcasts and builds the
 * client for the gateway's type through the factory. Authorization and revocation each run on an
 * AsyncTask and report their outcome as a local broadcast under BROADCAST_ID, keyed by
 * BROADCAST_AUTH_STATUS or BROADCAST_REVOKE_STATUS, with STATUS_SUCCESS or STATUS_FAILED. Sending
 * is passed on to the HTTP gateway.
 */
package com.lanrozo.gateways.network;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.lanrozo.activity.IruleActivity;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.oauth.OAuthClient;
import com.lanrozo.oauth.OAuthClientFactory;
import com.lanrozo.utils.Utility;

import java.util.Map;

public abstract class OAuthGateway extends HTTPGateway {

    private static final String TYPE = "OAuth";

    private static final String LOG_TAG = OAuthGateway.class.getSimpleName();

    public static final String BROADCAST_ID = "OAUTH_GATEWAY_BROADCAST";
    public static final String BROADCAST_AUTH_STATUS = "Authorize";
    public static final String BROADCAST_REVOKE_STATUS = "Revoke";

    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_FAILED = "Failed";

	/**
	 * Client Accessing OAuth Data
	 */
	protected OAuthClient oAuthClient;

    /**
     * Selects which OAuth client the factory builds; it is fixed at construction.
     */
    private final String type;
    private String accountIdentifier;
    private IruleActivity context;

    public OAuthGateway(String name, String type) {
        // Passes an empty host and port 0; connect and getConnectionStatus below do not depend on
        // them.
        super(name, "", 0);
        this.type = type;
    }

    @Override
    public String getGatewayType() {return TYPE;}

    public OAuthClient initialize(IruleActivity iruleActivity){

        context = iruleActivity;
        oAuthClient = new OAuthClientFactory().createOAuthClient(iruleActivity, this.type);

        // The client name joins type and gateway name, so type "Cloud" and name "Hall" give
        // "CloudHall". The factory may return null, and that null is returned; authorization then
        // shows a toast instead.
        if (oAuthClient != null)
            oAuthClient.setClientName(this.type + this.name);

        if (oAuthClient != null)
            oAuthClient.initialize();

        return oAuthClient;

    }

    public IruleActivity getContext() {
        return context;
    }

    public void setContext(IruleActivity context) {
        this.context = context;
    }

    public OAuthClient getOAuthClient() {
        return oAuthClient;
    }

    /**
     * Call this method when user clicks on explicit authorization.
     */
    public void onClickAuthorization() {
        // Without a client from initialize, the user gets an "Unable to authorize" toast and no
        // broadcast is sent.
        if (oAuthClient != null) {
            new AccessTokenAsyncTask().execute();
        } else {
            Toast.makeText(context, "Unable to authorize", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call this method when user clicks on revoke access.
     */
    public void onClickRevokeAccess() {
        // Cookies are cleared right away on the calling thread, without waiting for the revoke
        // task. If there is no client, the task's call throws inside its try and a Failed revoke
        // broadcast is sent.
        new RevokeAccessTask().execute();

        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        URLConnector.clearCookies();
    }

    @Override
	public ConnectionStatus connect() {
		return ConnectionStatus.CONNECTED;
	}

    @Override
    public ConnectionStatus getConnectionStatus() {
        return ConnectionStatus.CONNECTED;
    }

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> dataTokens) {
        // The SUCCESS event is fired before the HTTP send runs, so it does not reflect that send's
        // outcome.
        BusProvider.get().fire(new SendStatusEvent(hostAddress, port, SendStatus.SUCCESS));
		return super.sendData(data, path, dataTokens);
	}

    /**
     * AsyncTask for Authorize User
     */
    class AccessTokenAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String accessToken = null;
            try {
                // Explicit authorization runs first, and a token is read only if authorizeAccess
                // then returns true. Any exception leaves the token null.
                oAuthClient.authorizeExplicitly();
                if(oAuthClient.authorizeAccess()) {
                    accessToken = oAuthClient.getAccessToken();
                }
            } catch (Exception e) {
                Log.v(LOG_TAG, "An error occurred while getting data from server", e);
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread, and a null token, whether from refusal or an exception,
            // becomes a Failed broadcast.
            if (response == null) {
                Utility.sendLocalBroadcast(context, BROADCAST_ID, BROADCAST_AUTH_STATUS, STATUS_FAILED);
            } else {
                Log.i(LOG_TAG, "Device authenticated successfully");
                Utility.sendLocalBroadcast(context, BROADCAST_ID, BROADCAST_AUTH_STATUS, STATUS_SUCCESS);
            }
        }
    }

    /**
     * AsyncTask to Revoke User Access
     */
    class RevokeAccessTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                oAuthClient.revokeAccess();

                // Unlike authorization, this broadcast is sent from the background thread, and
                // only if revokeAccess threw nothing.
                Utility.sendLocalBroadcast(context, BROADCAST_ID, BROADCAST_REVOKE_STATUS, STATUS_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();

                Utility.sendLocalBroadcast(context, BROADCAST_ID, BROADCAST_REVOKE_STATUS, STATUS_FAILED);
            }
            return null;
        }
    }
}
