/*
 * Builds and updates a TextView for a LabelElement. getViewContainer checks the element type,
 * creates the view and runs the size, text, alignment and font steps against the processor's
 * shared fields. It then wraps the view in a PageElementViewContainer. onSetVariable later points
 * those same fields at an existing container's element and view and reruns only the steps that the
 * changed field affects.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.data.panel.Label;
import com.lanrozo.data.panel.LabelElement;
import com.lanrozo.operations.CommandListener;
import com.lanrozo.utils.ColorUtil;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

public class LabelElementProcessor extends ElementProcessor {
	/**
	 * These fields hold the element and view of the call in progress. Every getViewContainer or
	 * onSetVariable call overwrites them, and the update_ helpers read them, so they must be set
	 * before any helper runs.
	 */
	private LabelElement labelElement;
	private TextView view;

	private RelativeLayout.LayoutParams layout;

	protected int minHeight;//Calculated according to changed sizes
	protected int minWidth;

    LabelElementProcessor() {
        super(LabelElement.class);
    }

	LabelElementProcessor(Class<?> elementClass) {
        super(elementClass);
	}

	/**
	 * Throws IllegalArgumentException for any object that is not a LabelElement. Size comes first
	 * because it also stores pixel geometry on the element. A touch CommandListener is added for
	 * every LabelElement that is not a Label, and for a Label only when it has at least one
	 * executable command.
	 */
	public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        if (!LabelElement.class.isInstance(element)){
            throw new IllegalArgumentException("Processor can only process instances of " + LabelElement.class.toString());
        }
        labelElement= LabelElement.class.cast(element);

		view = new TextView(context);

		update_label_size(horizontalScale,verticalScale, alignWithinMenu);
        update_label_text();
        update_label_text_alignment();
		update_label_font();
		
		view.setHorizontallyScrolling(false);

		//Add command listener on view
		if(!(labelElement instanceof Label)
			|| ((labelElement instanceof Label) && ((Label) labelElement).getExecutableCommands().size() > 0))
			view.setOnTouchListener(new CommandListener(element, context));

        return new PageElementViewContainer(view, element, horizontalScale, verticalScale, alignWithinMenu);
	}

	private void update_label_text_alignment() {
		view.setGravity(labelElement.getGravity());
	}

    private void update_label_font() {
        // The font block runs only when the label text is non-null, so a label with null text
        // keeps the TextView's default typeface, size and colour.
        if(labelElement.getLabelText()!=null){
			Typeface typeFace = Font.getTypeface(labelElement.getFont(), labelElement.isBold());
			view.setTypeface(typeFace, labelElement.isBold()?Typeface.BOLD:Typeface.NORMAL);
            int labelTextSize = labelElement.getFontSize();

            // A font size of 0 keeps the TextView's default size. Any other value is taken as raw
            // pixels, not scaled sp.
            if(labelTextSize!= 0){
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            }
			view.setSingleLine(false);
			view.setTextColor(ColorUtil.ColorByName(labelElement.getTextColor()));
			view.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Maps grid units to pixels by truncating each product. For example, column 40 at
     * horizontalScale 1.5 gives leftMargin 60, and inside a menu Utility.getTopMargin() is added
     * to the top margin.
     */
    private void update_label_size(float horizontalScale, float verticalScale, boolean alignWithinMenu) {

		layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.leftMargin=(int)(labelElement.getColumn() * horizontalScale);
		layout.topMargin=(int)(labelElement.getRow() * verticalScale);
		if(alignWithinMenu) layout.topMargin+= Utility.getTopMargin();

		// The pixel margins and size are written back onto the element, so after this call it
		// carries the same geometry as the view.
		labelElement.setLeftMargin(layout.leftMargin);
		labelElement.setWidthInPixels((int) (labelElement.getWidth() * horizontalScale));

		labelElement.setTopMargin(layout.topMargin);
		labelElement.setHeightInPixels((int) (labelElement.getHeight() * verticalScale));

		minHeight = (int) (labelElement.getHeight() * verticalScale);
		minWidth = (int) (labelElement.getWidth() * horizontalScale);
		// Height is only a minimum so wrapped text can grow the view, while the width is fixed to
		// the scaled width.
		view.setMinHeight(minHeight);
        view.setWidth(minWidth);
        view.setLayoutParams(layout);
    }

    private void update_label_text() {
        // Null or whitespace-only text leaves the view's text as it is: empty on a new view, or
        // the earlier text after an update.
        if(labelElement.getLabelText()!=null && !labelElement.getLabelText().trim().equals("")){
			view.setText(labelElement.getLabelText());
		}
    }

    @Override
    public void onSetVariable(PageElementViewContainer container, String fieldName, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
		Object value = container.getElement();
		if (LabelElement.class.isInstance(value)){
			labelElement = LabelElement.class.cast(value);
			view = (TextView) container.getView();

			// Position and size fields rerun the layout step, and name reloads the text. The font
			// fields rerun both font and gravity; any other field name is ignored. A container
			// whose element is not a LabelElement is skipped entirely.
			if(fieldName.equals("row")||fieldName.equals("column")||
			   fieldName.equals("width")||fieldName.equals("height"))
				update_label_size(horizontalScale,verticalScale,alignWithinMenu);

			else if (fieldName.equals("name"))
				update_label_text();
			
			else if (fieldName.equals("font")||fieldName.equals("fontSize")||
					 fieldName.equals("fontBold")||fieldName.equals("textColor") ||
					 fieldName.equals("textAlignment")){

				update_label_font();
				update_label_text_alignment();
			}
		}
    }

}
