/*
 * Stand-in for the Play services ads banner size (AdSize). Only the size the code asks for,
 * SMART_BANNER (the banner that fits the screen width), is here.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** Full screen width (-1), height chosen by the ad service (-2). */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
