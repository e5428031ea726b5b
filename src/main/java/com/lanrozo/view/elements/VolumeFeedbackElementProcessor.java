/*
 * Builds and updates a volume feedback widget: a horizontal LinearLayout holding a progress bar, a
 * text view, or both, depending on the element's display option. getViewContainer loads the
 * element into fields, sizes and places the layout, then adds the bar and the text in that order,
 * so the bar lands at index 0 and the text at index 1. The layout starts invisible, and the
 * container also receives the display time. onSetVariable reloads the same fields from an existing
 * container before calling the same helpers, so it works on the views already on screen.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class VolumeFeedbackElementProcessor extends ElementProcessor
{
	/**
	 * Working state shared by the helpers; each call to getViewContainer or onSetVariable
	 * overwrites these, so the helpers always act on the element loaded most recently.
	 */
	private VolumeFeedback volFeedback;
	private LinearLayout linearLayout;
	private TextView textView;
	private ProgressBar progress;
	private RelativeLayout.LayoutParams layout;

	VolumeFeedbackElementProcessor()
	{
		super(VolumeFeedback.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element, Context context, float scaleWidth, float scaleHeight,
			boolean showTitleBar)
	{
		if (!VolumeFeedback.class.isInstance(element))
		{
			throw new IllegalArgumentException(
					"Processor can only process instances of " + VolumeFeedback.class.toString());
		}
		volFeedback = VolumeFeedback.class.cast(element);

		linearLayout = new LinearLayout(context);
		// Cleared so the helpers create new views for this element instead of reusing those from a
		// previously processed one.
		progress = null;
		textView = null;
		update_size(scaleWidth, scaleHeight, showTitleBar);
		linearLayout.setVisibility(View.INVISIBLE);
		update_progress_bar();
		update_font();
		update_text_alignment();
		double displayTime = update_display_time();

		return new FeedBackViewContainer(volFeedback, linearLayout, progress, textView, displayTime, element,
				scaleWidth, scaleHeight, showTitleBar);

	}

	/**
	 * Creates the bar if needed and inserts it at index 0 only for "both" and "bar only". It has
	 * width 0 and weight 6, so next to text of weight 4 it takes 6/10 of the row.
	 */
	private void update_progress_bar()
	{
		if (progress == null)
		progress = new ProgressBar(
				GlobalApplication.getApplication().getApplicationContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6f);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		// the progress bar is shown for "both" and "bar only"
		if (volFeedback.getDisplayOption().equals("both") || volFeedback.getDisplayOption().equals("bar only"))
		{
			if (linearLayout.getChildAt(0) != null)
			{
				linearLayout.removeViewAt(0);
			}
			if (linearLayout.getChildAt(1) != null)
			{
				linearLayout.removeViewAt(1);
			}
			linearLayout.addView(progress, 0, linearParams);

		}

	}

	/**
	 * Creates the text view if needed and applies pixel font size (truncated to int), colour
	 * looked up by upper-cased name, and bold. The view goes at index 1 after the bar for "both",
	 * or at index 0 for "number only"; other options add no text.
	 */
	private void update_font()
	{
		if (textView == null)
		textView = new TextView(GlobalApplication.getApplication().getApplicationContext());
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4f);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, volFeedback.getFontSize().intValue());
		int color=ColorUtil.ColorByName(volFeedback.getTextColor().toUpperCase());
		textView.setTextColor(color);	
		textView.setTypeface(volFeedback.isFontBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		if (volFeedback.getDisplayOption().equals("both"))
		{
			if (linearLayout.getChildAt(1) != null)
			{
				linearLayout.removeViewAt(1);
			}
			linearLayout.addView(textView, 1, linearParams);

		}
		else if (volFeedback.getDisplayOption().equals("number only"))
		{
			if (linearLayout.getChildAt(0) != null)
			{
				linearLayout.removeViewAt(0);
			}
			if (linearLayout.getChildAt(1) != null)
			{
				linearLayout.removeViewAt(1);
			}
			linearLayout.addView(textView, 0, linearParams);
		}

	}

	/**
	 * Scales the element's size and grid position the same way as other elements, adding the
	 * title-bar margin to the top when shown.
	 */
	private void update_size(float scaleWidth, float scaleHeight, boolean showTitleBar)
	{
		layout = new RelativeLayout.LayoutParams(
				(int) (volFeedback.getWidth() * scaleWidth),
				(int) (volFeedback.getHeight() * scaleHeight));
		layout.leftMargin = (int) ((volFeedback.getColumn()) * scaleWidth);
		int top = (int) (((volFeedback.getRow())) * scaleHeight);
		if (showTitleBar)
			top += Utility.getTopMargin();
		layout.topMargin = top;
		linearLayout.setLayoutParams(layout);
	}

	/**
	 * Only applies gravity when a text view exists; in getViewContainer one always does after
	 * update_font.
	 */
	private void update_text_alignment()
	{
		if (textView != null)
		{
			textView.setGravity(volFeedback.getGravity());
		}

	}

	private double update_display_time()
	{
		return volFeedback.getDisplayTime();
	}

	private void update_text()
	{
		textView.setText("##");

	}

	@Override
	public void onSetVariable(PageElementViewContainer toUpdate,
			String key, Context context, float scaleWidth, float scaleHeight,
			boolean showTitleBar)
	{
		if (VolumeFeedback.class.isInstance(toUpdate.getElement()))
		{
			volFeedback = VolumeFeedback.class.cast(toUpdate.getElement());
			// These casts assume the container was built by getViewContainer here, which always
			// returns a FeedBackViewContainer.
			linearLayout = (LinearLayout) ((FeedBackViewContainer) toUpdate)
					.getLayout();
			textView = ((FeedBackViewContainer) toUpdate).getTextView();
			progress = ((FeedBackViewContainer) toUpdate).getProgressBar();

			// Each key re-runs only the helpers it affects; keys not listed here are ignored.
			if (key.equals("row") || key.equals("column") || key.equals("width")
					|| key.equals("height"))
			{
				update_size(scaleWidth, scaleHeight, showTitleBar);
			}
			else if (key.equals("displayOption"))
			{
				// Removes the current children before rebuilding so the new display option can
				// insert the bar and text at the right indexes.
				if (linearLayout.getChildAt(0) != null)
				{
					linearLayout.removeViewAt(0);
				}
				if (linearLayout.getChildAt(1) != null)
				{
					linearLayout.removeViewAt(1);
				}
				update_progress_bar();
				update_font();
			}
			else if (key.equals("displayTime"))
			{
				// Reads the new display time and passes it to the existing container as its hide
				// delay.
				double displayTime = update_display_time();
				((FeedBackViewContainer) toUpdate).setHideAfter(displayTime);
			}
			else if (key.equals("font") || key.equals("fontSize")
					|| key.equals("fontBold") || key.equals("textColor")
					|| key.equals("textAlignment"))
			{
				update_font();
				update_text_alignment();
			}

		}

	}
}
