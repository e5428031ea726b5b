/*
 * Stand-in for Play services' com.google.android.gms.auth.api.Auth, the entry to Google Sign-In.
 * Google's sign-in service is not to be had here: see GoogleSignInApi.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private Auth() {
	}
}
