/*
 * Stand-in for the Fabric crash-reporting and analytics SDK entry (io.fabric.sdk.android.Fabric).
 * Nothing is reported from here: starting it does nothing, and it never counts as initialized, so
 * the code's analytics calls are skipped.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static final Fabric INSTANCE = new Fabric();

	private Fabric() {
	}

	/** Takes the kits to start (such as a Crashlytics) and starts none. */
	public static Fabric with(Context context, Object... kits) {
		return INSTANCE;
	}

	public static boolean isInitialized() {
		return false;
	}
}
