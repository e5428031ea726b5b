package com.lanrozo.view.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * Flipper holding the pages of a panel. Pages are flipped by gestures and links, never by the
 * flipper's own timer.
 */
public class CustomViewFlipper extends ViewFlipper {
	private static final String LOG_TAG = CustomViewFlipper.class.getSimpleName();

	public CustomViewFlipper(Context context) {
		super(context);
	}

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// ViewFlipper can throw while unregistering its receiver when the activity goes away
		// during a flip; the flipping is then just stopped.
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
