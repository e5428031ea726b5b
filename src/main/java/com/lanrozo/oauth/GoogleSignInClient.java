package com.lanrozo.oauth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.lanrozo.activity.IruleActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Google login through Play services' Google Sign-In instead of the web sign-in page: getIdToken
 * opens the account chooser, the activity passes its result to handleSignInResult, and the
 * signed-in account then stands for the credential.
 */
public class GoogleSignInClient extends GoogleOAuthClient {

	private static final String LOG_TAG = GoogleSignInClient.class.getSimpleName();

	public static final String OAUTH_CLIENT_NAME = "GoogleSignIn";
	/** request code the login activity reads the sign-in result under */
	public static final int RC_GET_TOKEN = 9001;
	private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GoogleSignInAccount account = null;

	public GoogleSignInClient(IruleActivity activity) {
		super(activity);
		setClientName(OAUTH_CLIENT_NAME);
	}

	/**
	 * Opens Play services' account chooser; the answer arrives in the activity's
	 * onActivityResult under RC_GET_TOKEN.
	 */
	public void getIdToken() {
		try {
			activity.startActivityForResult(new Intent(SIGN_IN_ACTION).setPackage(PLAY_SERVICES_PACKAGE), RC_GET_TOKEN);
		} catch (ActivityNotFoundException e) {
			Log.w(LOG_TAG, "Google Sign-In is not available", e);
		}
	}

	public void handleSignInResult(GoogleSignInResult result) {
		account = result != null && result.isSuccess() ? result.getSignInAccount() : null;
	}

	@Override
	public void authorizeExplicitly() throws IOException {
		if (account == null) {
			throw new IOException("Not signed in with Google");
		}
	}

	@Override
	public boolean isAuthorized() {
		return account != null;
	}

	/**
	 * The signed-in account's ID token stands for the token; null while signed out.
	 */
	@Override
	public String getAccessToken() {
		return account != null ? account.getIdToken() : null;
	}

	@Override
	public void validateAccessToken() {
	}

	@Override
	public String getAuthorizationHeaderValue() {
		return "Bearer " + getAccessToken();
	}

	@Override
	public Map<String, Object> getData() throws IOException {
		authorizeExplicitly();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("email", account.getEmail());
		return data;
	}

	@Override
	public void deleteCredential() throws IOException {
		account = null;
		super.deleteCredential();
	}
}
