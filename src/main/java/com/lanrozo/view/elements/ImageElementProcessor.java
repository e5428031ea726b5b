/*
 * Builds and refreshes image elements on top of the TextView built by LabelElementProcessor. For
 * each of the Default, Pressed and Selected states, it turns the element's image ids into
 * drawables. It stores them in a state map handed to the container and to the CommandListener
 * created with the view. It sets the current state's image as the background. Element, view and
 * container are kept in fields set by each call, so the helpers work on whichever element was
 * processed last.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.CanBeDisabled;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.operations.CommandListener;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageElementProcessor extends LabelElementProcessor {
    private ImageElement imageElement;
    private TextView view;
    private PageElementViewContainer container;
    /**
     * The keys are the state names Default, Pressed and Selected. A new map replaces this one on
     * every image refresh.
     */
    private Map<String, ArrayList<BitmapDrawable>> imageStates;

    ImageElementProcessor() {
        super(ImageElement.class);
    }


    @Override
    public PageElementViewContainer getViewContainer(Object element, Context appContext, float cellWidth, float cellHeight, boolean hasActionbar) {
        if (ImageElement.class.isInstance(element)) {
            imageElement = ImageElement.class.cast(element);
            // The parent builds the view and container first. The view and container fields set
            // here are read by update_image_background, which runs next.
            container = super.getViewContainer(element, appContext, cellWidth, cellHeight, hasActionbar);
            view = (TextView) container.getView();
            update_image_background();
            // The listener is created after update_image_background so it receives the state map
            // just built.
            view.setOnTouchListener(new CommandListener(element, appContext,imageStates));
            // The view is disabled only for elements that implement CanBeDisabled and report
            // shouldDisable.
            if(CanBeDisabled.class.isInstance(element)){
	        	if(CanBeDisabled.class.cast(element).shouldDisable()){
	        		Utility.disableView(view, (PageElement)element);
	        	}
            }
            return container;
        } else {
            throw new IllegalArgumentException("Processor can only process instances of " + ImageElement.class.toString());
        }
    }

    private void update_image_background() {
        String currentImageState = imageElement.getCurrentImageState();
        imageStates = new HashMap<String,ArrayList<BitmapDrawable>>();
        setBitmapDrawable(view, imageElement.getImageIds(), "Default", currentImageState);
        setBitmapDrawable(view, imageElement.getPressedImageIds(), "Pressed", currentImageState);
        setBitmapDrawable(view, imageElement.getSelectedImageIds(), "Selected", currentImageState);
        container.setImageStates(imageStates);
    }

    private void setBitmapDrawable(View view, ArrayList<Long> imageIds, String imageState, String currentImageState) {
        ArrayList<BitmapDrawable> bd = new ArrayList<BitmapDrawable>();
        // Ids for which the image manager returns no bitmap are skipped, so list positions count
        // only loaded images.
        for (Long id : imageIds) {
            Bitmap image = GlobalApplication.imageManager.getImage(id);
            if (image != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(GlobalApplication.getAppResources(), image);
                // minWidth and minHeight are inherited fields. An image bigger than both is pinned
                // top-left, one bigger in only one direction is pinned to that edge, and the rest
                // are centred. For example, with minimum 100x50, a 120x40 image gets LEFT.
                if(minWidth<image.getWidth() && minHeight<image.getHeight()){
                	bitmapDrawable.setGravity(Gravity.TOP|Gravity.LEFT);
                }else if(minWidth<image.getWidth()){
                	bitmapDrawable.setGravity(Gravity.LEFT);
                } else if(minHeight<image.getHeight()){
                	bitmapDrawable.setGravity(Gravity.TOP);
                } else {
                	bitmapDrawable.setGravity(Gravity.CENTER);
                }
                // For the current state, each image above the minimum size resets the view's
                // minimum, so with several ids the last such image decides. The Default background
                // is likewise overwritten by each image in turn, so the last one wins.
                if (currentImageState.equals(imageState)) {
                    if (currentImageState.equals("Default")) {
                        view.setBackgroundDrawable(bitmapDrawable);
                    }
                    if (image.getHeight() > minHeight) {
                        view.setMinimumHeight(image.getHeight());
                    }
                    if (image.getWidth() > minWidth) {
                        view.setMinimumWidth(image.getWidth());
                    }
                }
                bd.add(bitmapDrawable);
            }
        }
        // The state is stored even when no image loaded, as an empty list.
        imageStates.put(imageState, bd);
		// For the Selected state, the background is the entry at the element's selected index. An
		// index outside the list leaves the background unchanged; for example, index 3 with three
		// images keeps the current background.
		if (currentImageState.equals(imageState) && currentImageState.equals("Selected")) {
			Drawable bDrawable = null;
			if (imageStates.get("Selected").size() > imageElement
							.getSelectedImageIndex()
					&& imageElement.getSelectedImageIndex() >= 0) {

				bDrawable = imageStates.get("Selected").get(imageElement.getSelectedImageIndex());
			}
			if (bDrawable != null) {
				view.setBackgroundDrawable(bDrawable);
			}
		}

    }

    /**
     * Null text leaves the label unchanged.
     */
    private void update_label_text() {
        if (imageElement.getLabelText() != null)
            view.setText(imageElement.getLabelText());
    }

    @Override
    public void onSetVariable(PageElementViewContainer viewContainer, String variableName,Context context, float cellWidth, float cellHeight, boolean hasActionbar) {
        container = viewContainer;
        Object element = container.getElement();
        // Containers holding other element types are ignored, which is why every processor can be
        // sent every change.
        if (ImageElement.class.isInstance(element)) {
            imageElement = ImageElement.class.cast(element);
            if (ImageElement.class.isInstance(element)) {
                view = (TextView) container.getView();
                // "text" refreshes only the label. Any of the three imageId_ names rebuilds all
                // three state lists, not just the named one, and any other name does nothing.
                if (variableName.equals("text")) {
                    update_label_text();
                } else if(variableName.equals("imageId_Default") || variableName.equals("imageId_Pressed") || variableName.equals("imageId_Selected")) {
                    update_image_background();
                }
            }
        }
    }
}
