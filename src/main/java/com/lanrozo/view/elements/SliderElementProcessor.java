/*
 * Turns a Slider element into a CustomSeekBar, or a CustomVerticalSeekBar for a VerticalSlider.
 * getViewContainer stores the element and new view in shared fields, then runs fixed steps in
 * order: layout, bar drawable, knob drawable, initial progress, command recipients, change
 * listener and touch listener. The bar and knob are drawn from raw SVG resources tinted with the
 * element's colours. The element itself is the seek bar's change listener. Later variable changes
 * are not applied to an existing view.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrozo.activity.R;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.data.panel.Slider;
import com.lanrozo.data.panel.VerticalSlider;
import com.lanrozo.utils.SVGUtils;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

public class SliderElementProcessor extends ElementProcessor {
	private final String LOG_TAG = getClass().getSimpleName();
	private Slider sliderElement;
	private CustomSeekBar seekbarView;//The user will relate with a seekbar instead of the actual slider

	/**
	 * Offsets are in pixels converted from dp when the processor is built.
	 */
	private int barTopOffset = Utility.dp2px(7) - 1;// 1 to leave it below the knob
	private int barSideOffset = Utility.dp2px(10);
	private int knobOffset = Utility.dp2px(12);
	/**
	 * Multiplies the knob radius in getKnobSize, so the drawn knob is radius * 4 pixels across.
	 */
	private int knobScale = 2;//Set independantly of knobOffset

	SliderElementProcessor() {
		super(Slider.class);
	}

	SliderElementProcessor(Class<?> elementClass) { super(elementClass); }

	@Override
	public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		if (!Slider.class.isInstance(element)){
			throw new IllegalArgumentException("Processor can only process instances of " + Slider.class.toString());
		}
		// Throws IllegalArgumentException for any object that is not a Slider. The helper steps
		// below all read sliderElement and seekbarView, so both are set before any of them runs.
		sliderElement = Slider.class.cast(element);

		if(VerticalSlider.class.isInstance(sliderElement))
			seekbarView = new CustomVerticalSeekBar(context);
		else
			seekbarView = new CustomSeekBar(context);

		createSlider(horizontalScale, verticalScale, alignWithinMenu);
		createBar(context);
		createKnob(context);
		updateProgress();
		setDeviceCommands();
		setOnSeekBarChangeListener();
		setOnTouchListener();

		return new PageElementViewContainer(seekbarView, element, horizontalScale, verticalScale, alignWithinMenu);
	}

	private void setDeviceCommands() {
		seekbarView.setSendCommandsOn(sliderElement.getSendCommandsOn());
		seekbarView.setDeviceRecipient(sliderElement.getDeviceRecipient());
		seekbarView.setFeedbackRecipient(sliderElement.getFeedbackRecipient());
	}

	private void createSlider(float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		float width = sliderElement.getWidth() * horizontalScale;
		float height = sliderElement.getHeight() * verticalScale;
		// dx and dy are the gaps that center the knob across the bar. For example, width 200 px
		// with knob radius 5 (knob size 20) gives dx = 90.
		float dx = (width - getKnobSize()) / 2;
		float dy = (height - getKnobSize()) / 2;
		RelativeLayout.LayoutParams layout;
		// A vertical slider gets the full scaled height and wrapped width, shifted right by dx. A
		// horizontal one gets the full scaled width and wrapped height, shifted down by dy.
		if(VerticalSlider.class.isInstance(sliderElement)) {
			layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) height);
			layout.leftMargin=(int) (sliderElement.getColumn() * horizontalScale + dx);
			layout.topMargin=(int) (sliderElement.getRow() * verticalScale);
		}
		else {
			layout = new RelativeLayout.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.leftMargin=(int) (sliderElement.getColumn() * horizontalScale);
			layout.topMargin=(int) (sliderElement.getRow() * verticalScale + dy);
		}

		if(alignWithinMenu) layout.topMargin+= Utility.getTopMargin();
		seekbarView.setLayoutParams(layout);
	}

	private void createBar(Context context) {
		int numberOfSteps = sliderElement.getNumberOfSteps();
		int barThickness = sliderElement.getBarThickness();
		// The background layer is inset vertically by barTopOffset minus the bar thickness. For
		// example, if barTopOffset were 13 and the thickness 4, 9 px would be trimmed from the top
		// and the bottom.
		int topOffset = barTopOffset - barThickness;
		int activeColor = Utility.argbStringToColorInt(sliderElement.getBarFillColor());
		int backgroundColor = Utility.argbStringToColorInt(sliderElement.getBarEmptyColor());

		int rawBar = R.raw.slider_bar;

		if(VerticalSlider.class.isInstance(sliderElement))
			rawBar = R.raw.slider_bar_vertical;
		// The fill and the background are the same SVG tinted with two colours. The vertical
		// variant uses its own resource.
		BitmapDrawable bar = SVGUtils.svgToBitmapDrawable(context.getResources(), rawBar, barThickness, barThickness, 0, activeColor);
		BitmapDrawable back = SVGUtils.svgToBitmapDrawable(context.getResources(), rawBar, barThickness, barThickness, 0, backgroundColor);
		// The left-anchored ClipDrawable reveals the fill in proportion to the drawable level that
		// the seek bar sets from its progress.
		ClipDrawable clip = new ClipDrawable(bar, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// Negative side insets extend the background past the view's bounds by barSideOffset on
		// the left and the right.
		InsetDrawable inset = new InsetDrawable(back, -barSideOffset, topOffset, -barSideOffset, topOffset);

		try {
			// The background layer is listed first so the fill draws over it. If building the
			// layer fails, the default bar stays and only a verbose log is written.
			LayerDrawable drawable = new LayerDrawable(new Drawable[]{inset, clip});
			seekbarView.setProgressDrawable(drawable);
		} catch (Exception e){
			Log.v(LOG_TAG, "Unable to diplay custom slider bar");
		}

		seekbarView.setNumberOfSteps(numberOfSteps);
	}

	public void createKnob(Context context){
		int knobSize = getKnobSize();
		int colorInt = Utility.argbStringToColorInt(sliderElement.getKnobColor());
		// For a vertical slider the same knob SVG is rotated 90 degrees.
		int angle = (VerticalSlider.class.isInstance(sliderElement))? 90:0;
		Drawable thumb = SVGUtils.svgToBitmapDrawable(context.getResources(), R.raw.slider_knob, knobSize, knobSize, angle, colorInt);
		seekbarView.setThumb(thumb);
		seekbarView.setThumbOffset(knobOffset);
	}

	private void updateProgress() {
		seekbarView.setProgress(sliderElement.getProgress());
    }

	private void setOnSeekBarChangeListener() {
		// The Slider element is passed as the listener, so it receives the seek bar's change
		// callbacks.
		seekbarView.setOnSeekBarChangeListener(sliderElement);
	}

	private void setOnTouchListener() {
		seekbarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Sets the static SimpleGestureFilter.isModuleTouched flag on every touch.
				// Returning false lets the seek bar still handle the touch itself.
				SimpleGestureFilter.isModuleTouched = true;
				view.requestFocus();
				return false;
			}
		});
	}

	/**
	 * No field change is applied here, so an existing slider view keeps the look it was built
	 * with.
	 */
	@Override
	public void onSetVariable(PageElementViewContainer container, String fieldName, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
	}

	/**
	 * Diameter in pixels: radius * knobScale * 2, for example radius 5 gives 20.
	 */
	private int getKnobSize(){
		return sliderElement.getKnobRadius() * knobScale * 2;
	}

}
