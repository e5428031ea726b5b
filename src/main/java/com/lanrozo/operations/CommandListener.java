/*
 * Handles touches on panel elements. It records the touched view and model object in
 * SimpleGestureFilter's static fields and marks page elements as pressed. For image elements it
 * also swaps the view background among the Pressed, Selected and Default drawables. On release it
 * copies the resulting state to other image elements that share tag groups, across all panels, and
 * then asks StartApplicationLaunch to refresh the current panel's images. Every event is consumed.
 */
package com.lanrozo.operations;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;

import java.util.ArrayList;
import java.util.Map;

public class CommandListener implements View.OnTouchListener {
    private static final String LOG_TAG = "COMMAND_LISTENER";
    private Object object;
    Context context;
    /**
     * Keyed by state name; the image branch reads the Pressed, Selected and Default lists and
     * expects each to be present when the map is non-empty.
     */
    private Map<String, ArrayList<BitmapDrawable>> imageStates;

    public CommandListener(Object obj, Context context) {
        this.object = obj;
        this.context = context;
    }

    public CommandListener(Object obj, Context context, Map<String, ArrayList<BitmapDrawable>> imageStates) {
        this(obj, context);
        this.imageStates = imageStates;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = (MotionEventCompat.getActionMasked(event));
        // Static and shared, so the most recently touched view and object overwrite earlier ones.
        SimpleGestureFilter.view = v;
        SimpleGestureFilter.object = object;

        if (SimpleGestureFilter.object instanceof PageElement) {
            ((PageElement) SimpleGestureFilter.object).setElementPressed(true);
        }

        // Image swapping only runs with a non-empty state map and an ImageElement; otherwise the
        // listener only records and marks the element.
        if (imageStates != null && !imageStates.isEmpty() && (object instanceof ImageElement)) {
            ImageElement element = (ImageElement) object;
            if (action == MotionEvent.ACTION_DOWN) {
                // Bounds check, so a pressed index past the list leaves the background unchanged
                // while the next selected index still advances.
                if (imageStates.get("Pressed").size() > element.getPressedImageIndex()) {
                    Drawable pressedDrawable = imageStates.get("Pressed").get(element.getPressedImageIndex());
                    if (pressedDrawable != null) {
                        if (object instanceof Button)
                            ((Button) object).setCurrentImageState("Pressed");
                        v.setBackgroundDrawable(pressedDrawable);
                    }
                }
                ((ImageElement) object).updateNextSelectedImageIndex();
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                int index = element.getSelectedImageIndex();

                // An index of -1, or one past the list, yields null and falls through to the
                // Default image.
                Drawable selectedDrawable = (imageStates.get("Selected").size() > index && index >= 0) ?
                        imageStates.get("Selected").get(index) : null;
                if (selectedDrawable != null) {
                    v.setBackgroundDrawable(selectedDrawable);
                    element.setCurrentImageState("Selected");
                    ((ImageElement) object).updateNextPressedImageIndex();
                } else {
                    // Shows the first Default drawable, or clears the background when there is
                    // none.
                    if (imageStates.get("Default").size() > 0)
                        v.setBackgroundDrawable(imageStates.get("Default").get(0));
                    else
                        v.setBackgroundDrawable(null);
                    element.setCurrentImageState("Default");
                }

                // sync the other image elements that share a tag group with this one
                if (element.getSelectedImageIds().size() > 0) {
                    // Walks panels.xml and then every panel<id>.xml, so each release loads all
                    // panels.
                    Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
                    for (Panel pagePanel : panels.getPanel()) {
                        String filePath = "panel" + pagePanel.getId() + ".xml";
                        com.lanrozo.data.panel.Panel panel = (com.lanrozo.data.panel.Panel) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(pagePanel.getId()), com.lanrozo.data.panel.Panel.class, filePath);
                        if(panel!=null) {
                            for (PageElement pageElement : panel.getPageElements(ImageElement.class)) {
                                if (pageElement instanceof ImageElement && pageElement != element) {
                                    ImageElement pgElement = (ImageElement) pageElement;
                                    // Matching elements adopt this element's pressed and selected
                                    // indices; elements that are pressed at that moment are
                                    // skipped.
                                    if (pgElement.sharesSameTagGroups(element, "Selected") &&
                                            pgElement.getCurrentImageState() != "Pressed" &&
                                            pgElement.getSelectedImages().size() > 0) {
                                        pgElement.setCurrentImageState("Selected");
                                        pgElement.setPressedImageIndex(element.getPressedImageIndex());
                                        pgElement.setSelectedImageIndex(element.getSelectedImageIndex());
                                    } else if (pgElement.sharesSameTagGroups((ImageElement) object, "Default") &&
                                            pgElement.getCurrentImageState() != "Pressed") {
                                        pgElement.setCurrentImageState("Default");
                                        // Resetting to 0 and -1 makes the next release of that
                                        // element show its Default image.
                                        pgElement.setPressedImageIndex(0);
                                        pgElement.setSelectedImageIndex(-1);
                                    }
                                }
                            }
                        }
                    }
                }
                StartApplicationLaunch.updateCurrentPanelImageStates();
            }
        }

        // Returning true consumes the event, so the view's own click handling does not see it.
        return true;
    }
}
