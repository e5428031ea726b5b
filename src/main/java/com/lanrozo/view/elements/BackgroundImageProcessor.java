package com.lanrozo.view.elements;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.view.containers.PageElementViewContainer;

/**
 * Builds a container for a background image as an empty RelativeLayout, and reacts to variable
 * changes on that element. The last element and layout built are kept in fields, so each call
 * replaces the previous ones.
 */
public class BackgroundImageProcessor extends ElementProcessor {
    private RelativeLayout layout;
    private BackgroundImage backgroundImage;

    /**
     * Instantiates a new background image processor.
     *
     * @param type the Java type of this processor
     */
    BackgroundImageProcessor(Class<?> type) {
        super(type);
    }

    /**
     * Instantiates a new background image processor.
     */
    BackgroundImageProcessor() {
        this(BackgroundImage.class);
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context
            , final float cellHeight, final float cellWidth, boolean hasActionbar) {
        if (!BackgroundImage.class.isInstance(element)) {
            // Any element that is not a BackgroundImage is rejected here.
            throw new IllegalArgumentException("Processor can only process instances of " + ImageElement.class.toString());
        }

        backgroundImage = BackgroundImage.class.cast(element);
        layout = new RelativeLayout(context);
        PageElementViewContainer viewContainer = new PageElementViewContainer(layout, element,
                cellHeight, cellWidth, hasActionbar);

        return viewContainer;
    }

    @Override
    public void onSetVariable(PageElementViewContainer oldViewContainer, String key
            , Context context, final float cellHeight, final float cellWidth, boolean hasActionbar) {
        // The key must be non-null, since it is compared with equals below.
        backgroundImage = BackgroundImage.class.cast(oldViewContainer.getElement());
        if (!BackgroundImage.class.isInstance(oldViewContainer.getElement())) {
            return;
        }
        // Row, column, width, height and name changes take no action, and any other key falls
        // through unchanged.
        if (key.equals("row") || key.equals("column")) {
        } else if (key.equals("width") || key.equals("height")) {
        } else if (key.equals("name")) {
        }
    }
}
