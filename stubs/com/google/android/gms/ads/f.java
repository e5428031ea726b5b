/*
 * Stand-in for the Play services ads banner view (AdView, named com.google.android.gms.ads.f in the
 * code). No ad service is to be had here: the view stays empty and takes no space, and loading,
 * resuming, pausing and destroying do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class f extends View {

	private e adSize;
	private String adUnitId;

	public f(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setAdSize(e adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** loadAd(AdRequest): no ad is fetched. */
	public void a(c_2 request) {
	}

	/** resume() */
	public void a() {
	}

	/** pause() */
	public void b() {
	}

	/** destroy() */
	public void c() {
	}
}
