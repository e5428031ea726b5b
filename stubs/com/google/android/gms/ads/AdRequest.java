/*
 * Stand-in for the Play services ads request (AdRequest) and its builder, whose build() makes it.
 * The request carries nothing, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
