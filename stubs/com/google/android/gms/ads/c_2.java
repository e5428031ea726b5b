/*
 * Stand-in for the Play services ads request (AdRequest, named com.google.android.gms.ads.c_2 in
 * the code) and its builder c_2.a, whose a() builds it. The request carries nothing, since no ad
 * is ever fetched.
 */
package com.google.android.gms.ads;

public final class c_2 {

	private c_2() {
	}

	public static final class a {

		/** build() */
		public c_2 a() {
			return new c_2();
		}
	}
}
