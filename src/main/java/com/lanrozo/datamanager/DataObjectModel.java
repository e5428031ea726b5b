package com.lanrozo.datamanager;

/**
 * A model read from and written to an XML file by DataManager. DataManager caches it under its
 * class name followed by getCategoryId(), which each model declares itself.
 */
public interface DataObjectModel {

	/**
	 * Id appended to the cache key, or null for a model kept once per class.
	 */
	String getCategoryId();

	String getCategoryName();

	boolean isHome();

	boolean isHidden();
}
