/*
 * Stand-in for the multidex support library's installer (android.support.multidex.MultiDex, named
 * android.support.a.a in the code; served only as an AAR). This runtime loads every class without
 * it, so installing does nothing.
 */
package android.support.a;

import android.content.Context;

public final class a {

	private a() {
	}

	/** MultiDex.install(Context): nothing to install on this runtime. */
	public static void a(Context context) {
	}
}
