package com.lanrozo.oauth;

import com.lanrozo.activity.IruleActivity;
import com.lanrozo.oauth.honeywell.HoneywellOAuthClient;

/**
 * Makes the OAuth client for a client name: HoneywellTCC, Google or GoogleSignIn. Other names
 * give null.
 */
public class OAuthClientFactory {

	public OAuthClient createOAuthClient(IruleActivity activity, String clientName) {
		if (HoneywellOAuthClient.OAUTH_CLIENT_NAME.equals(clientName)) {
			return new HoneywellOAuthClient(activity);
		} else if (GoogleOAuthClient.OAUTH_CLIENT_NAME.equals(clientName)) {
			return new GoogleOAuthClient(activity);
		} else if (GoogleSignInClient.OAUTH_CLIENT_NAME.equals(clientName)) {
			return new GoogleSignInClient(activity);
		}
		return null;
	}
}
