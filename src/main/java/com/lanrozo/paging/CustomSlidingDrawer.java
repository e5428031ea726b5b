/*
 * Slidable panel that opens and closes by changing its own layout-param width (for "left" and
 * "right") or height (for "top" and "bottom"), with a fixed 15 dp handle strip and a content child
 * filling the rest. A touch drag calls moveDrawer with the finger's offset from the down point. On
 * release, a Handler runs doAnimation every 3 ms, growing the step by 15 px per frame until the
 * drawer snaps to closed (handle size only) or fully open (percentage of the screen plus the
 * handle). The open size depends on percentage, so setDrawerAttribute or onSetVariable must set it
 * first; at zero the open and closed sizes are equal.
 */
package com.lanrozo.paging;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrozo.activity.R;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.DrawerLayoutContainer;

import java.lang.ref.WeakReference;

/**
 * Drawer that slides by resizing its own layout params: width for "right" and "left", height for
 * "bottom" and "top". Side comes from the position attribute, which must be set, because every
 * path calls mPosition.equals.
 */
public class CustomSlidingDrawer extends LinearLayout {
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	/**
	 * The only message code the handler acts on; each animation frame is posted as this message
	 * ANIMATION_FRAME_DURATION ms after the previous one.
	 */
	private static final int MSG_ANIMATE = 1000;
	private static final int ANIMATION_FRAME_DURATION = 3;

	private static final int VELOCITY_UNITS = 1000;

	/**
	 * VELOCITY_UNITS scaled by screen density and rounded, e.g. density 2.0 gives 2000; only the
	 * ratio of x to y velocity is used, so the scale changes no decision.
	 */
	private final int mVelocityUnits;

	/**
	 * Becomes true when moveDrawer reaches the full open size and false at the handle size; sizes
	 * in between keep the previous value, and doAnimation uses it to pick which bound to snap to.
	 */
	private boolean mExpanded;

	private final int mHandleId;
	private final int mContentId;

	private View mHandle;
	private View mContent;

	private long mCurrentAnimationTime;
	/**
	 * Signed per-frame step handed to moveDrawer; reset to 0 on release and grown by
	 * incrementAnimation.
	 */
	private float mAnimationPosition;

	/**
	 * Touch coordinate at ACTION_DOWN, minus the content's left or top for left and top drawers;
	 * ACTION_MOVE subtracts it to get the drag offset.
	 */
	private int mTouchDelta;

	private VelocityTracker mVelocityTracker;

	private final SlidingDrawerHandler mHandler = new SlidingDrawerHandler(this);
	/**
	 * Display area size read once at construction; percentage of it gives the open size of the
	 * content.
	 */
	private final float screenHeight;
	private final float screenWidth;

	/**
	 * Expected to be "right", "left", "bottom" or "top"; any other value makes every
	 * position-specific branch do nothing.
	 */
	private String mPosition;
	/**
	 * Open content size as a percent of the screen dimension along the drawer's axis, e.g. 50 on a
	 * 1000 px wide screen gives 500 px plus the handle.
	 */
	private double percentage = 0;

	private boolean initiallyOpen = false;
	/**
	 * When pinned, the handle is neither drawn nor laid out, the content takes the whole drawer,
	 * and touches do not move it.
	 */
	private boolean pinned = false;

	/**
	 * Holds the drawer weakly, so a queued frame message does not keep it reachable; a message
	 * that arrives after the drawer is collected is dropped.
	 */
	private static class SlidingDrawerHandler extends Handler {
		private WeakReference<CustomSlidingDrawer> weakDrawer;

		public SlidingDrawerHandler(final CustomSlidingDrawer drawer) {
			weakDrawer = new WeakReference<CustomSlidingDrawer>(drawer);
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_ANIMATE:
				if (weakDrawer.get() != null) {
					weakDrawer.get().doAnimation();
				}
				break;
			}
		}
	}

	/**
	 * Either 1 or -1, taken from the sign of the last drag offset on release; it signs each
	 * animation step.
	 */
	private int mDirection = 1;

	public CustomSlidingDrawer(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSlidingDrawer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);

		// Needs StartApplicationLaunch.mainLayout to be usable before the drawer is inflated.
		Rect rectangle = Utility.getDisplayRealEstate(StartApplicationLaunch.mainLayout);
		screenHeight = rectangle.bottom - rectangle.top;
		screenWidth = rectangle.right - rectangle.left;

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSlidingDrawer, defStyle, 0);

		int handleId = 0;
		int contentId = 0;

		mPosition = a.getString(R.styleable.CustomSlidingDrawer_position);
		handleId = a.getResourceId(R.styleable.CustomSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.CustomSlidingDrawer_content, 0);

		// Only the content id is checked here; a handle that cannot be found is caught in
		// onFinishInflate.
		if (contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer "
					+ "to a valid child.");
		}

		mHandleId = handleId;
		mContentId = contentId;

		final float density = getResources().getDisplayMetrics().density;
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);

		a.recycle();

		setAlwaysDrawnWithCacheEnabled(false);
	}

	@Override
	public void addView(View child) {
		mContent = child;
	}

	// Steps the fling animation until the drawer reaches its closed or open bound.
	private void doAnimation() {
		// The step grows by 15 px per frame (15, 30, 45...), so the motion speeds up. For "right"
		// with a 45 px handle and width 400, the width goes to 385, 355, 310 and so on, until the
		// next step would pass width minus handle; the drawer then moves by exactly that amount
		// and stops posting frames.
		incrementAnimation();
		if (mPosition.equals("right")) {
			// Snap closed when already within 1 px of the handle size while collapsed, or when the
			// step would pass the closed size; moving by width minus handle leaves exactly the
			// handle.
			if (!isExpanded() && getLayoutParams().width - mHandle.getWidth() < 1
					|| mAnimationPosition > getLayoutParams().width - mHandle.getWidth()) {
				moveDrawer(getLayoutParams().width - mHandle.getWidth());
				mHandler.removeMessages(MSG_ANIMATE);
			} else if (isExpanded()
					&& (((percentage / 100) * screenWidth) + mHandle.getWidth()) - getLayoutParams().width < 1
					|| mAnimationPosition < -((int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width)) {
				// Snap open: moving by minus (open size minus width) brings the width to
				// percentage of screenWidth plus the handle.
				moveDrawer(-((int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width));
				mHandler.removeMessages(MSG_ANIMATE);
			} else {
				moveDrawer((int) mAnimationPosition);
				// Frames are scheduled on an absolute uptime that advances by 3 ms, so frames that
				// fall behind are delivered back to back.
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
			}
		} else if (mPosition.equals("left")) {
			// Left mirrors right: a positive step grows the width, so the closed bound is a
			// negative move and the open bound a positive one.
			if (!isExpanded() && getLayoutParams().width - mHandle.getWidth() < 1
					|| mAnimationPosition < -(getLayoutParams().width - mHandle.getWidth())) {
				moveDrawer(-(getLayoutParams().width - mHandle.getWidth()));
				mHandler.removeMessages(MSG_ANIMATE);
			} else if (isExpanded()
					&& (((percentage / 100) * screenWidth) + mHandle.getWidth()) - getLayoutParams().width < 1
					|| mAnimationPosition > (int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width) {
				moveDrawer((int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width);
				mHandler.removeMessages(MSG_ANIMATE);
			} else {
				moveDrawer((int) mAnimationPosition);
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
			}
		} else if (mPosition.equals("bottom")) {
			// Bottom and top only test for overshoot, without the expanded-state shortcut used in
			// the width cases.
			if (mAnimationPosition > getLayoutParams().height - mHandle.getHeight()) {
				moveDrawer(getLayoutParams().height - mHandle.getHeight());
				mHandler.removeMessages(MSG_ANIMATE);
			} else {
				if (mAnimationPosition < -((int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height)) {
					moveDrawer(-((int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height));
					mHandler.removeMessages(MSG_ANIMATE);
				} else {
					moveDrawer((int) mAnimationPosition);
					mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
					mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
				}
			}
		} else if (mPosition.equals("top")) {
			if (mAnimationPosition < -(getLayoutParams().height - mHandle.getHeight())) {
				moveDrawer(-(getLayoutParams().height - mHandle.getHeight()));
				mHandler.removeMessages(MSG_ANIMATE);
			} else if (mAnimationPosition > (int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height) {
				moveDrawer((int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height);
				mHandler.removeMessages(MSG_ANIMATE);
			} else {
				moveDrawer((int) mAnimationPosition);
				mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
				mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
			}
		}
	}

	private void openDrawerAnimation() {
		// Moves straight to the full open size in one moveDrawer call instead of posting frames;
		// removeMessages cancels any fling still running.
		incrementAnimation();
		if (mPosition.equals("right")) {
			moveDrawer(-((int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width));
			mHandler.removeMessages(MSG_ANIMATE);
		} else if (mPosition.equals("left")) {
			moveDrawer((int) ((percentage / 100) * screenWidth) + mHandle.getWidth() - getLayoutParams().width);
			mHandler.removeMessages(MSG_ANIMATE);
		} else if (mPosition.equals("bottom")) {
			moveDrawer(-((int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height));
			mHandler.removeMessages(MSG_ANIMATE);
		} else if (mPosition.equals("top")) {
			moveDrawer((int) ((percentage / 100) * screenHeight) + mHandle.getHeight() - getLayoutParams().height);
			mHandler.removeMessages(MSG_ANIMATE);
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		final long drawingTime = getDrawingTime();
		final View handle = mHandle;

		if (!pinned) {
			drawChild(canvas, handle, drawingTime);
		}

		// When the content has a drawing cache, it is drawn as a bitmap offset by the handle's
		// edge; otherwise the content view is drawn normally.
		final Bitmap cache = mContent.getDrawingCache();
		if (cache != null) {
			if (mPosition.equals("bottom")) {
				canvas.drawBitmap(cache, 0, handle.getBottom(), null);
			} else if (mPosition.equals("right")) {
				canvas.drawBitmap(cache, handle.getRight(), 0, null);
			} else if (mPosition.equals("left")) {
				canvas.drawBitmap(cache, handle.getLeft(), 0, null);
			} else if (mPosition.equals("top")) {
				canvas.drawBitmap(cache, handle.getTop(), 0, null);
			}
		} else {
			canvas.save();
			drawChild(canvas, mContent, drawingTime);
			canvas.restore();
		}
	}

	public View getContent() {
		return mContent;
	}

	public View getHandle() {
		return mHandle;
	}

	public double getPercentage() {
		return percentage;
	}

	public boolean isInitiallyOpen() {
		return initiallyOpen;
	}

	public void setExpanded(boolean mExpanded) {
		this.mExpanded = mExpanded;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public boolean isPinned() {
		return pinned;
	}

	private void moveDrawer(int differential) {

		// A positive differential shrinks a right drawer. The size changes only if the result
		// stays between the handle size and the open size; otherwise it is ignored, not clamped.
		// Example: screenWidth 1000, percentage 50 and handle 45 give open 545; from 545,
		// differential 100 gives 445, but 600 would give -55, below 45, so nothing changes.
		if (mPosition.equals("right")) {
			if ((differential < 0 || getLayoutParams().width - differential >= mHandle.getWidth())
					&& (differential > 0 || getLayoutParams().width - differential <= ((percentage / 100) * screenWidth) + mHandle.getWidth())) {
				getLayoutParams().width = getLayoutParams().width - differential;
				requestLayout();
			}

			// Expanded only flips at the bounds; a width between them keeps the previous flag.
			if (getLayoutParams().width <= mHandle.getWidth())
				setExpanded(false);
			else if (getLayoutParams().width >= ((percentage / 100) * screenWidth) + mHandle.getWidth())
				setExpanded(true);

		} else if (mPosition.equals("left")) {
			// Left is the mirror: a positive differential grows the width.
			if ((differential > 0 || getLayoutParams().width + differential >= mHandle.getWidth())
					&& (differential < 0 || getLayoutParams().width + differential <= ((percentage / 100) * screenWidth) + mHandle.getWidth())) {
				getLayoutParams().width = getLayoutParams().width + differential;
				requestLayout();
			}

			if (getLayoutParams().width <= mHandle.getWidth())
				setExpanded(false);
			else if (getLayoutParams().width >= ((percentage / 100) * screenWidth) + mHandle.getWidth())
				setExpanded(true);

		} else if (mPosition.equals("bottom")) {
			if ((differential < 0 || getLayoutParams().height - differential >= mHandle.getHeight())
					&& (differential > 0 || getLayoutParams().height - differential <= ((percentage / 100) * screenHeight) + mHandle.getHeight())) {
				getLayoutParams().height = getLayoutParams().height - differential;
				requestLayout();
			}

			// Exact equality: the flag changes only when the height lands exactly on the handle
			// height or on the open size, which is a double and so must be a whole number to
			// match.
			if (getLayoutParams().height == mHandle.getHeight())
				setExpanded(false);
			else if (getLayoutParams().height == ((percentage / 100) * screenHeight) + mHandle.getHeight())
				setExpanded(true);

		} else if (mPosition.equals("top")) {
			// Top mirrors bottom: a positive differential grows the height.
			if ((differential > 0 || getLayoutParams().height + differential >= mHandle.getHeight())
					&& (differential < 0 || getLayoutParams().height + differential <= ((percentage / 100) * screenHeight) + mHandle.getHeight())) {
				getLayoutParams().height = getLayoutParams().height + differential;
				requestLayout();
			}

			if (getLayoutParams().height == mHandle.getHeight())
				setExpanded(false);
			else if (getLayoutParams().height == ((percentage / 100) * screenHeight) + mHandle.getHeight())
				setExpanded(true);
		}
	}

	@Override
	protected void onFinishInflate() {
		// Both lookups throw when the id finds no view, so layout, measure and draw use mHandle
		// and mContent without null checks.
		mHandle = findViewById(mHandleId);
		if (mHandle == null) {
			throw new IllegalArgumentException("The handle attribute is must refer to an" + " existing child.");
		}

		mContent = findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException("The content attribute is must refer to an" + " existing child.");
		}

		mContent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

		final View handle = mHandle;

		// The handle thickness is fixed at 15 dp whatever the handle measured. Once laid out,
		// mHandle.getWidth() for left and right, or getHeight() for bottom, is this value, and it
		// is the closed size moveDrawer keeps.
		float handleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources()
				.getDisplayMetrics());

		if (mPosition.equals("right")) {
			if (!pinned) {
				handle.layout(0, t, (int) handleHeight, b);
			}
			// The handle sits at the drawer's left edge and the content starts after it; when
			// pinned, the content starts at 0.
			mContent.layout(pinned ? 0 : (int) handleHeight, t, r, b);
		} else if (mPosition.equals("left")) {
			// The content is a full screen width wide and ends at the handle's left edge, so its
			// right end stays next to the handle as the width changes.
			mContent.layout(pinned ? r - (int) screenWidth : r - (int) screenWidth - (int) handleHeight, t, pinned ? r : r
					- (int) handleHeight, b);
			if (!pinned) {
				handle.layout(r - (int) handleHeight, t, r, b);
			}
		} else if (mPosition.equals("bottom")) {
			if (!pinned) {
				handle.layout(l, 0, r, (int) handleHeight);
			}
			mContent.layout(l, pinned ? 0 : (int) handleHeight, r, b);
		} else if (mPosition.equals("top")) {
			// Top lays out only the content, a full screen height tall and ending at b; the handle
			// is not positioned here.
			mContent.layout(l, b - (int) screenHeight, r, b);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Rejects UNSPECIFIED because the drawer takes the parent's spec sizes directly as its own
		// size.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = mHandle;
		// Both children get the drawer's full specs; where they are placed is decided in onLayout.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		final View content = mContent;
		measureChild(content, widthMeasureSpec, heightMeasureSpec);

		int height = heightSpecSize;
		int width = widthSpecSize;

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Static flags shared with SimpleGestureFilter: these two mark that the drawer took this
		// touch, while drawering marks that a drag moved the drawer and is read here on release.
		SimpleGestureFilter.isDrawerTouched = true;
		SimpleGestureFilter.isDrawerTouchedGestureCheck = true;
		boolean result = false;
		bringToFront();

		// On ACTION_DOWN the tracker is still null at this point, so the down event itself is not
		// recorded; prepareTracking creates the tracker below.
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(event);
		}

		float x = event.getX();
		float y = event.getY();
		if (!pinned) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				prepareTracking();

				if (mPosition.equals("bottom")) {
					mTouchDelta = (int) y;
				} else if (mPosition.equals("top")) {
					mTouchDelta = (int) y - mContent.getTop();
				} else if (mPosition.equals("right")) {
					mTouchDelta = (int) x;
				} else if (mPosition.equals("left")) {
					mTouchDelta = (int) x - mContent.getLeft();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// Relies on the tracker created at ACTION_DOWN.
				mVelocityTracker.computeCurrentVelocity(mVelocityUnits);

				float xVelocity = Math.abs(mVelocityTracker.getXVelocity());
				float yVelocity = Math.abs(mVelocityTracker.getYVelocity());

				// only follow the finger when the movement is mainly along the drawer's axis
				boolean opening = (mPosition.equals("bottom") || mPosition.equals("top")) ? yVelocity > xVelocity
						: (!mPosition.equals("bottom")) ? xVelocity > yVelocity : false;
				// The differential is the finger position minus the down position (for left and
				// top, also minus the content's current left or top), in view coordinates.
				if (opening) {
					moveDrawer((int) ((mPosition.equals("bottom")) ? (event.getY() - mTouchDelta)
							: (mPosition.equals("top")) ? (event.getY() - mContent.getTop() - mTouchDelta)
							: (mPosition.equals("right")) ? (event.getX() - mTouchDelta) : (event.getX()
									- mContent.getLeft() - mTouchDelta)));

					lastDelta = (int) ((mPosition.equals("bottom")) ? (event.getY() - mTouchDelta)
							: (mPosition.equals("top")) ? (event.getY() - mContent.getTop() - mTouchDelta)
							: (mPosition.equals("right")) ? (event.getX() - mTouchDelta) : (event.getX()
									- mContent.getLeft() - mTouchDelta));
					SimpleGestureFilter.drawering = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (SimpleGestureFilter.drawering) {
					SimpleGestureFilter.drawering = false;
					mAnimationPosition = 0;
					// A positive last offset means closing for right and bottom and opening for
					// left and top; incrementAnimation carries this sign into every frame.
					mDirection = lastDelta > 0 ? 1 : -1;
					performFling();
				}
				// Recycles the tracker after every up or cancel, whether or not a fling started.
				stopTracking();
				break;
			}
		}

		super.onTouchEvent(event);
		// Returns false while drawering is still set, since result is never changed; after a
		// release the flag is cleared and the event is reported as handled.
		return SimpleGestureFilter.drawering ? result : true;

	}

	private float lastDelta;

	private void performFling() {
		// The first frame runs 3 ms from now; older queued frames are removed so only one
		// animation chain runs.
		mCurrentAnimationTime = SystemClock.uptimeMillis() + ANIMATION_FRAME_DURATION;

		mHandler.removeMessages(MSG_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_ANIMATE), mCurrentAnimationTime);
	}

	private void incrementAnimation() {
		// The step magnitude grows by 15 px per call and takes mDirection's sign, e.g. from 0 with
		// direction -1 it gives -15, then -30.
		float f1 = Math.abs(mAnimationPosition) + 15;
		mAnimationPosition = f1 * mDirection;
	}

	private void prepareTracking() {
		if (!pinned) {
			mVelocityTracker = VelocityTracker.obtain();
			mCurrentAnimationTime = SystemClock.uptimeMillis() + ANIMATION_FRAME_DURATION;
		}
	}

	public void setDrawerAttribute(boolean initiallyOpen, boolean pinned, double percentage) {
		this.setInitiallyOpen(initiallyOpen);
		this.setPinned(pinned);
		this.setPercentage(percentage);
	}

	private void setInitiallyOpen(boolean initiallyOpen) {
		this.initiallyOpen = initiallyOpen;
		// Marks the drawer as expanded without resizing it, so doAnimation and moveDrawer start
		// from the open state.
		this.mExpanded = initiallyOpen;
	}

	private void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	private void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	private void stopTracking() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void onSetVariable(DrawerLayoutContainer drawerLayoutContainerObject, String propertyName) {
		// The cast throws on a non-Drawer element, so the isInstance test only skips a null
		// element.
		Drawer dWidget = Drawer.class.cast(drawerLayoutContainerObject.getElement());
		if (Drawer.class.isInstance(dWidget)) {
			drawerLayoutContainerObject.getDrawerLayout();

			// A new percentage moves the drawer straight to the new open size.
			if (propertyName.equals("percentage")) {
				bringToFront();
				setPercentage(dWidget.getPercentage());
				requestLayout();

				openDrawerAnimation();
			} else if (propertyName.equals("pinned")) {
				// A pinned change re-runs layout so the handle is dropped from or restored to the
				// layout.
				setPinned(dWidget.getPinned());
				requestLayout();
			}
		}
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}
}
