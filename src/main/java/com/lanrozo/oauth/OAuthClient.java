package com.lanrozo.oauth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.lanrozo.activity.IruleActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * OAuth 2.0 authorization-code client on google-oauth-client's AuthorizationCodeFlow. The user signs
 * in on the authorization server's page (shown in a dialog over the activity); the code sent to the
 * redirect URL is exchanged at the token server, and the credential is kept per client name in the
 * app's files, refreshed when it expires and sent as a Bearer header with every API request.
 * Subclasses name the servers, the client and the scopes.
 */
public abstract class OAuthClient {
	private static final String LOG_TAG = OAuthClient.class.getSimpleName();

	private static final String CREDENTIALS_DIR = "OAuthCredentials";
	// a token this close to its expiry (seconds) is refreshed before use
	private static final long EXPIRY_MARGIN = 60;

	// one store for all clients, so that each one's writes keep the others' credentials
	private static FileDataStoreFactory dataStoreFactory = null;

	protected final IruleActivity activity;
	protected final HttpTransport transport = new NetHttpTransport();

	private AuthorizationCodeFlow flow = null;
	private Credential credential = null;
	private Dialog authorizationDialog = null;
	private BlockingQueue<String> pendingCode = null;

	public OAuthClient(IruleActivity activity) {
		this.activity = activity;
	}

	public abstract String getTokenServerUrl();

	public abstract String getAuthorizationServerUrl();

	public abstract String getRedirectUrl();

	public abstract String getClientId();

	public abstract String getClientSecret();

	public abstract List<String> getScopes();

	public abstract String getClientName();

	public abstract void setClientName(String name);

	public abstract Map<String, Object> getData() throws IOException;

	public abstract String getData(String serviceRelativeUrl) throws IOException;

	public abstract String submitData(Map<String, Object> params) throws IOException;

	/**
	 * Loads the credential stored under the client name.
	 */
	public void initialize() {
		try {
			credential = getFlow().loadCredential(getClientName());
		} catch (IOException e) {
			Log.w(LOG_TAG, "Stored credential could not be read", e);
		}
	}

	/**
	 * Makes sure a credential exists: a stored one is used (refreshed if needed), otherwise the
	 * user is asked to sign in. Blocks until then, so it must not run on the main thread.
	 */
	public void authorizeExplicitly() throws IOException {
		if (isAuthorized()) {
			return;
		}
		String code = requestAuthorizationCode(getFlow().newAuthorizationUrl().setRedirectUri(getRedirectUrl()).build());
		if (code == null || code.length() == 0) {
			throw new IOException("Authorization was not granted");
		}
		TokenResponse token = getFlow().newTokenRequest(code).setRedirectUri(getRedirectUrl()).execute();
		credential = getFlow().createAndStoreCredential(token, getClientName());
	}

	public boolean isAuthorized() throws IOException {
		validateAccessToken();
		return credential != null && credential.getAccessToken() != null;
	}

	public String getAccessToken() throws IOException {
		validateAccessToken();
		return credential != null ? credential.getAccessToken() : null;
	}

	/**
	 * Gives this app access to what the credential covers; here signing in is enough.
	 */
	public boolean authorizeAccess() throws IOException {
		return isAuthorized();
	}

	public void revokeAccess() throws IOException {
		deleteCredential();
	}

	public void deleteCredential() throws IOException {
		credential = null;
		getFlow().getCredentialDataStore().delete(getClientName());
	}

	/**
	 * Refreshes an expired access token when a refresh token is kept; a token that cannot be
	 * refreshed is dropped.
	 */
	public void validateAccessToken() throws IOException {
		if (credential == null || credential.getAccessToken() == null) {
			return;
		}
		Long expiresIn = credential.getExpiresInSeconds();
		if (expiresIn != null && expiresIn <= EXPIRY_MARGIN) {
			if (credential.getRefreshToken() == null) {
				deleteCredential();
			} else {
				credential.refreshToken();
			}
		}
	}

	public String getAuthorizationHeaderValue() {
		return "Bearer " + (credential != null ? credential.getAccessToken() : null);
	}

	public void onStartActivity() {
	}

	/**
	 * A sign-in page still open when the activity stops is closed, and the waiting sign-in fails.
	 */
	public void onStopActivity() {
		Dialog dialog = authorizationDialog;
		if (dialog != null) {
			dialog.dismiss();
			finishAuthorization(null);
		}
	}

	/**
	 * GET with the access token; the body as text. A reply other than 2xx throws.
	 */
	protected String getDataFromAPI(String url) throws IOException {
		validateAccessToken();
		HttpRequest request = transport.createRequestFactory().buildGetRequest(new GenericUrl(url));
		request.getHeaders().setAuthorization(getAuthorizationHeaderValue());
		request.getHeaders().setAccept("application/json");
		HttpResponse response = request.execute();
		try {
			return response.parseAsString();
		} finally {
			response.disconnect();
		}
	}

	/**
	 * Sends body (may be null) with the access token and returns the response whatever its status.
	 */
	protected HttpResponse submitDataToApi(String url, String body, RequestMethod method, String contentType) {
		try {
			validateAccessToken();
			ByteArrayContent content = body == null ? null : ByteArrayContent.fromString(contentType, body);
			HttpRequest request = transport.createRequestFactory().buildRequest(method.name(), new GenericUrl(url), content);
			request.getHeaders().setAuthorization(getAuthorizationHeaderValue());
			request.setThrowExceptionOnExecuteError(false);
			return request.execute();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The flow on this client's servers, keeping its credentials in the app's files.
	 */
	private AuthorizationCodeFlow getFlow() throws IOException {
		if (flow == null) {
			flow = new AuthorizationCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(), transport,
					GsonFactory.getDefaultInstance(), new GenericUrl(getTokenServerUrl()),
					new ClientParametersAuthentication(getClientId(), getClientSecret()), getClientId(), getAuthorizationServerUrl())
					.setScopes(getScopes())
					.setDataStoreFactory(getDataStoreFactory(new File(activity.getFilesDir(), CREDENTIALS_DIR)))
					.build();
		}
		return flow;
	}

	private static synchronized FileDataStoreFactory getDataStoreFactory(File dir) throws IOException {
		if (dataStoreFactory == null || !dataStoreFactory.getDataDirectory().equals(dir.getCanonicalFile())) {
			dataStoreFactory = new FileDataStoreFactory(dir);
		}
		return dataStoreFactory;
	}

	/**
	 * Shows the sign-in page and waits until it leads to the redirect URL; returns the code it
	 * carries, or null when the page was closed or the user refused.
	 */
	private String requestAuthorizationCode(final String url) throws IOException {
		final BlockingQueue<String> codes = new ArrayBlockingQueue<String>(1);
		pendingCode = codes;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				WebView webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {
						if (loadingUrl.startsWith(getRedirectUrl())) {
							dialog.dismiss();
							finishAuthorization(Uri.parse(loadingUrl).getQueryParameter("code"));
							return true;
						}
						return false;
					}
				});
				authorizationDialog = dialog;
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishAuthorization(null);
					}
				});
				dialog.setContentView(webView);
				dialog.show();
				webView.loadUrl(url);
			}
		});
		try {
			String code = codes.take();
			return code.length() == 0 ? null : code;
		} catch (InterruptedException e) {
			throw new IOException("Authorization was interrupted", e);
		} finally {
			authorizationDialog = null;
			pendingCode = null;
		}
	}

	private void finishAuthorization(String code) {
		BlockingQueue<String> codes = pendingCode;
		if (codes != null) {
			codes.offer(code == null ? "" : code);
		}
	}

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}
}
