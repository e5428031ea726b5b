/*
 * Stand-in for the support library's android.support.v4.util.LruCache (support-v4, served only as
 * an AAR): the platform android.util.LruCache does the work.
 */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
