/*
 * Builds a TextView for a TextFeedback element and wraps it in a FeedBackViewContainer together
 * with the element's display time. Layout, font and gravity come from the element through the
 * shared fields set at the start of each call. The text itself is not filled in on creation.
 * onSetVariable reruns layout, font and gravity for matching fields, and pushes a new display time
 * into the container's setHideAfter.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class TextFeedbackElementProcessor extends ElementProcessor {

	/**
	 * Shared by each call, which overwrites these fields before the helpers that read them run.
	 */
	private TextFeedback textFeedbackElement;
	private TextView textView;
	private RelativeLayout.LayoutParams layout;

	public TextFeedbackElementProcessor() {
		super(TextFeedback.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		// Throws IllegalArgumentException for any object that is not a TextFeedback.
		if (!TextFeedback.class.isInstance(element)){
			throw new IllegalArgumentException("Processor can only process instances of " + TextFeedback.class.toString());
		}
		textFeedbackElement = (TextFeedback) element;

		textView = new TextView(context);

		update_size(horizontalScale, verticalScale, alignWithinMenu);
		update_font();
		update_text_alignment();
		
		// The display time is passed unchanged into the FeedBackViewContainer.
		double displayTime = update_display_time();
		
		return new FeedBackViewContainer(textFeedbackElement, textView, displayTime, element, horizontalScale, verticalScale, alignWithinMenu);
	}
	
	/**
	 * Margins are the grid position times the scale, truncated. Inside a menu
	 * Utility.getTopMargin() is added to the top margin. Height is a minimum and width is fixed.
	 */
	private void update_size(float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		layout=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.leftMargin=(int)(textFeedbackElement.getColumn() * horizontalScale);
		layout.topMargin=(int)(textFeedbackElement.getRow() * verticalScale);
		if(alignWithinMenu) layout.topMargin+= Utility.getTopMargin();
		textView.setMinimumHeight((int)(textFeedbackElement.getHeight()*verticalScale));
		textView.setWidth((int) (textFeedbackElement.getWidth() * horizontalScale));
		textView.setLayoutParams(layout);
    }

    private void update_text() {
        if(textFeedbackElement.getName()!=null && !textFeedbackElement.getName().trim().equals("")){
            textView.setText(textFeedbackElement.getName());
        }
    }

    private void update_font() {
        // The whole font block depends on a non-null font. Unlike labels, the font size is applied
        // even when it is 0.
        if(textFeedbackElement.getFont()!=null){
			Typeface typeFace = Font.getTypeface(textFeedbackElement.getFont(), textFeedbackElement.isFontBold());
            textView.setTypeface(typeFace, textFeedbackElement.isFontBold()?Typeface.BOLD:Typeface.NORMAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFeedbackElement.getFontSize());
            textView.setTextColor(ColorUtil.ColorByName(textFeedbackElement.getTextColor()));
        }
    }

    private void update_text_alignment() {
        textView.setGravity(textFeedbackElement.getGravity());
    }

    private double update_display_time() {
        return textFeedbackElement.getDisplayTime();
    }

    @Override
    public void onSetVariable(PageElementViewContainer container, String fieldName, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		// The shared fields are rebound to the container's element and view first, because the
		// helpers read them.
		Object value = container.getElement();
		if (TextFeedback.class.isInstance(value)){
			textFeedbackElement = TextFeedback.class.cast(value);
			textView = (TextView)container.getView();

			// Changes to name and runningText are accepted but leave the view as it is. Field
			// names not listed here are ignored.
			if(fieldName.equals("row")||fieldName.equals("column")||
			   fieldName.equals("width")||fieldName.equals("height"))
				update_size(horizontalScale,verticalScale,alignWithinMenu);
			
			else if (fieldName.equals("name")) {
				// No view update for this field
			}
			
			else if (fieldName.equals("displayTime")){
                // This branch casts the container to FeedBackViewContainer, which is the type
                // getViewContainer returns.
                double displayTime = update_display_time();
                ((FeedBackViewContainer)container).setHideAfter(displayTime);
			}else if (fieldName.equals("runningText")) {
				// No view update for this field
			}
			
			else if (fieldName.equals("font")||fieldName.equals("fontSize")||
					 fieldName.equals("fontBold")||fieldName.equals("textColor") ||
					 fieldName.equals("textAlignment")){

				update_font();
				update_text_alignment();
			}
		}    
    }
}
