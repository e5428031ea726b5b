/*
 * Stand-in for Play services' Google Sign-In API (com.google.android.gms.auth.api.signin). There is
 * no Google sign-in service on this runtime, so a sign-in result read from an activity result is
 * never a success and carries no account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult(null);
	}
}
