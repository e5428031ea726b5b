/*
 * A seek bar that runs vertically. It swaps width and height before they reach the horizontal
 * parent, and it rotates the canvas a quarter turn before the parent draws. The touch's y position
 * is mapped to a progress value, with the maximum at the top and the minimum at the bottom. The
 * parent's handleSendCommand and updateTouchStatus then run. A gesture whose down event misses the
 * knob is refused, so the bar only moves when the touch starts on the thumb.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class CustomVerticalSeekBar extends CustomSeekBar {
	
	public CustomVerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The pairs are swapped so the parent lays itself out as if horizontal, with this view's
		// height as its track length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected  synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The specs are measured swapped, and the next line swaps the result back, so the parent's
		// horizontal width becomes this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating by -90 degrees turns the parent's left-to-right track into bottom-to-top, and
		// translating by -height moves the rotated drawing back inside the view.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public  synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// onSizeChanged is rerun with the current size after every progress change, so the
		// parent's size-based state is refreshed.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view, or a down event away from the knob, returns false and leaves the event
		// unconsumed.
		if (!isEnabled() || !shouldProgressChange(event)) {
			return false;
		}
        this.event= event;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
			float max = getMax();
            float y = event.getY();
            float height = getHeight();
            // y is measured from the top. For example, with max 100 and height 400, middle is 200,
            // one step is 4 and qb is 1. At y=100, mx=25, giving progress 100-floor(25)=75. At
            // y=301, mx=75.25, giving 100-ceil(75.25)=24. Any y strictly between 199 and 201 snaps
            // to ceil(50)=50.
            float mx = max * y / height;
            float middle = height / 2.0F;
            float singlestep = height / max;
            float qb = singlestep / 4.0F;
            int newProgress;
            if(y > middle - qb && y < middle + qb)
                newProgress =(int) Math.ceil(max / 2.0F);
            else
            if(y < middle)
                newProgress = (int)(max - Math.floor(mx));
            else
                newProgress =(int) (max - Math.ceil(mx));
            setProgress(newProgress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		default:
			break;
		}
		// This runs for every accepted action, including ones the switch ignores, such as cancel.
		handleSendCommand();
		updateTouchStatus();
		return true;
	}

	private boolean shouldProgressChange(MotionEvent event) {
        boolean returnValue = true;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// This uses integer division, so a 30-pixel-wide knob gives a 7-pixel margin around
			// its bounds.
			double actionTouchable = knob.getIntrinsicWidth() / 4 ;
            // The knob bounds are in the rotated drawing space. Their left and right are compared
            // with the distance from the bottom (height - y), and their top and bottom are
            // compared with x.
            boolean yCondition1 = getHeight() - event.getY() >= knob.getBounds().left - actionTouchable;
            boolean yCondition2 = getHeight() - event.getY() <= knob.getBounds().right + actionTouchable;
            boolean xCondition1 = event.getX() <= knob.getBounds().bottom + actionTouchable;
            boolean xCondition2 = event.getX() >= knob.getBounds().top - actionTouchable;
			if (yCondition1 && yCondition2 && xCondition1 && xCondition2) {
				returnValue = true;
			} else {
                returnValue = false;
			}
		}
        // Only down events are tested; every other action passes.
        return returnValue;
	}
}
