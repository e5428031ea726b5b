/*
 * Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult: the outcome
 * of a Google sign-in, a success only when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

	private final GoogleSignInAccount signInAccount;

	public GoogleSignInResult(GoogleSignInAccount signInAccount) {
		this.signInAccount = signInAccount;
	}

	public boolean isSuccess() {
		return signInAccount != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return signInAccount;
	}
}
