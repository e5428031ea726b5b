package com.lanrozo.oauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrozo.activity.IruleActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * OAuth 2.0 authorization-code client. The user signs in on the authorization server's page (shown
 * in a dialog over the activity); the code sent to the redirect URL is exchanged at the token
 * server, and the tokens are kept per client name, refreshed when they expire and sent as a
 * Bearer header with every API request. Subclasses name the servers, the client and the scopes.
 */
public abstract class OAuthClient {
	private static final String LOG_TAG = OAuthClient.class.getSimpleName();

	private static final String PREFERENCES = "OAuthCredentials";
	private static final String KEY_ACCESS_TOKEN = "_accessToken";
	private static final String KEY_REFRESH_TOKEN = "_refreshToken";
	private static final String KEY_EXPIRES_AT = "_expiresAt";
	// a token this close to its expiry is refreshed before use
	private static final long EXPIRY_MARGIN = 60000;

	protected final IruleActivity activity;
	protected final HttpTransport transport = new NetHttpTransport();

	private String accessToken = null;
	private String refreshToken = null;
	private long expiresAt = 0;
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
		SharedPreferences preferences = getPreferences();
		accessToken = preferences.getString(getClientName() + KEY_ACCESS_TOKEN, null);
		refreshToken = preferences.getString(getClientName() + KEY_REFRESH_TOKEN, null);
		expiresAt = preferences.getLong(getClientName() + KEY_EXPIRES_AT, 0);
	}

	/**
	 * Makes sure a credential exists: a stored one is used (refreshed if needed), otherwise the
	 * user is asked to sign in. Blocks until then, so it must not run on the main thread.
	 */
	public void authorizeExplicitly() throws IOException {
		if (isAuthorized()) {
			return;
		}
		GenericUrl url = new GenericUrl(getAuthorizationServerUrl());
		url.set("response_type", "code");
		url.set("client_id", getClientId());
		url.set("redirect_uri", getRedirectUrl());
		url.set("scope", joinScopes());
		String code = requestAuthorizationCode(url.build());
		if (code == null || code.length() == 0) {
			throw new IOException("Authorization was not granted");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "authorization_code");
		params.put("code", code);
		params.put("redirect_uri", getRedirectUrl());
		requestToken(params);
	}

	public boolean isAuthorized() throws IOException {
		validateAccessToken();
		return accessToken != null;
	}

	public String getAccessToken() throws IOException {
		validateAccessToken();
		return accessToken;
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
		accessToken = null;
		refreshToken = null;
		expiresAt = 0;
		getPreferences().edit()
				.remove(getClientName() + KEY_ACCESS_TOKEN)
				.remove(getClientName() + KEY_REFRESH_TOKEN)
				.remove(getClientName() + KEY_EXPIRES_AT)
				.apply();
	}

	/**
	 * Refreshes an expired access token when a refresh token is kept; a token that cannot be
	 * refreshed is dropped.
	 */
	public void validateAccessToken() throws IOException {
		if (accessToken != null && expiresAt > 0 && System.currentTimeMillis() + EXPIRY_MARGIN > expiresAt) {
			if (refreshToken == null) {
				deleteCredential();
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("grant_type", "refresh_token");
			params.put("refresh_token", refreshToken);
			requestToken(params);
		}
	}

	public String getAuthorizationHeaderValue() {
		return "Bearer " + accessToken;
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
			ByteArrayContent content = body == null ? null : ByteArrayContent.fromString(contentType, body);
			HttpRequest request = transport.createRequestFactory().buildRequest(method.name(), new GenericUrl(url), content);
			request.getHeaders().setAuthorization(getAuthorizationHeaderValue());
			request.setThrowExceptionOnExecuteError(false);
			return request.execute();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void requestToken(Map<String, Object> params) throws IOException {
		params.put("client_id", getClientId());
		params.put("client_secret", getClientSecret());
		HttpResponse response = transport.createRequestFactory()
				.buildPostRequest(new GenericUrl(getTokenServerUrl()), new UrlEncodedContent(params)).execute();
		JsonObject token = JsonParser.parseString(response.parseAsString()).getAsJsonObject();
		accessToken = token.get("access_token").getAsString();
		if (token.has("refresh_token")) {
			refreshToken = token.get("refresh_token").getAsString();
		}
		expiresAt = token.has("expires_in") ? System.currentTimeMillis() + 1000 * token.get("expires_in").getAsLong() : 0;
		getPreferences().edit()
				.putString(getClientName() + KEY_ACCESS_TOKEN, accessToken)
				.putString(getClientName() + KEY_REFRESH_TOKEN, refreshToken)
				.putLong(getClientName() + KEY_EXPIRES_AT, expiresAt)
				.apply();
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

	private String joinScopes() {
		StringBuilder scopes = new StringBuilder();
		for (String scope : getScopes()) {
			if (scopes.length() > 0) {
				scopes.append(' ');
			}
			scopes.append(scope);
		}
		return scopes.toString();
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}
}
