/*
 * Stand-in for the Play services ads banner size (AdSize, named com.google.android.gms.ads.e in the
 * code). Only the size the code asks for, g (the banner that fits the screen width), is here.
 */
package com.google.android.gms.ads;

public final class e {

	/** Full screen width (-1), height chosen by the ad service (-2). */
	public static final e g = new e(-1, -2);

	private final int width;
	private final int height;

	private e(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
