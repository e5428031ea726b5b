/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat (support-v4, served
 * only as an AAR): hands on to the platform Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	/** PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED for this process. */
	public static int checkSelfPermission(Context context, String permission) {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
