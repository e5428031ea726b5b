/*
 * Stand-in for the multidex support library's installer (served only as an AAR). This runtime
 * loads every class without it, so installing does nothing.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
