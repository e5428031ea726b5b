package com.lanrozo.view.elements;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView built on the application context, so a page or module view kept beyond its activity
 * does not hold on to that activity.
 */
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context) {
		super(context.getApplicationContext());
	}

	@Override
	public void destroy() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		super.destroy();
	}
}
