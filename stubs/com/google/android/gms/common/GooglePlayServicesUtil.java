/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil. Play services
 * are not to be had on this runtime, so they are always reported missing.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
