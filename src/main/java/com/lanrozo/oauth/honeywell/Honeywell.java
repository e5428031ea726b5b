package com.lanrozo.oauth.honeywell;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.lanrozo.activity.IruleActivity;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.oauth.OAuthClient;
import com.lanrozo.oauth.OAuthClientFactory;

/**
 * Honeywell OAuth 2.0 client - use this class to manage OAuth tokens,
 * authorize and revoke access
 */
public class Honeywell {

	private final static String LOG_TAG = Honeywell.class.getSimpleName();
	/**
	 * Null until initialize() runs, and stays null if the factory returns null.
	 */
	private OAuthClient oAuthClient;
	private IruleActivity context;

	public Honeywell(IruleActivity context) {
		this.context = context;
	}

	/**
	 * Initializes the OAuthClient
	 */
	public OAuthClient initialize() {
		// Must run before either click handler. A null result leaves oAuthClient null, and
		// onClickAuthorization then only shows an error toast.
		this.oAuthClient = new OAuthClientFactory().createOAuthClient(context, HoneywellOAuthClient.OAUTH_CLIENT_NAME);
		if (oAuthClient != null) {
			this.oAuthClient.initialize();
		}
		return this.oAuthClient;
	}

	public void onClickAuthorization() {
		if (this.oAuthClient != null) {
			// Token work runs off the UI thread, and the result comes back in onPostExecute.
			new AccessTokenAsyncTask().execute();
		} else {
			Toast.makeText(context, "Unable to authorize", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickRevokeAccess() {
		// Starts the revoke in the background and returns at once. Cookies are cleared without
		// waiting for it; the result toast is shown when the task finishes.
		new RevokeAccessTask().execute();
		
		// Clear web view and connection cookies.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		URLConnector.clearCookies(); 
	}

	class AccessTokenAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// Stays null on any failure, which onPostExecute reports as an authentication error.
			String accessToken = null;
			try {
				// Authorization has to finish before the token is read.
				oAuthClient.authorizeExplicitly();

				accessToken = oAuthClient.getAccessToken();
			} catch (Exception e) {
				Log.v(LOG_TAG, "An error occurred while getting data from server", e);
			}

			return accessToken;
		}

		@Override
		protected void onPostExecute(String accessToken) {
			if (accessToken == null) {
				Toast.makeText(context, "Unable to authenticate", Toast.LENGTH_SHORT).show();
			} else {
				Log.i(LOG_TAG, "Device authenticated successfully");
				Toast.makeText(context, "Device authenticated successfully", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Revokes the account access in the background.
	 */
	class RevokeAccessTask extends AsyncTask<Void, Void, Void> {

		private boolean revoked;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Failures are printed, and onPostExecute reports whether revocation
				// succeeded.
				oAuthClient.revokeAccess();
				revoked = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (revoked) {
				Toast.makeText(context, "Account access has been revoked", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Unable to revoke account access", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
