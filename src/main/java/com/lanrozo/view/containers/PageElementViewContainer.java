/*
 * Base holder pairing a page element with the Android view that shows it, plus the grid cell size
 * and action-bar flag used for layout; destroy is an empty hook subclasses override.
 */
package com.lanrozo.view.containers;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public class PageElementViewContainer {
    protected View view;
    /**
     * Stays null until setImageStates is called.
     */
    protected Map<String, ArrayList<BitmapDrawable>> imageStates;
    protected Object element;
    private float cellWidth;
    private float cellHeight;
    private boolean hasActionbar;

    /**
     * Leaves element and imageStates null, both cell sizes 0 and hasActionbar false.
     */
    public PageElementViewContainer(View view) {

        this.view = view;
    }

    public PageElementViewContainer(View view, Object element, float cellWidth, float cellHeight, boolean hasActionbar) {
        this.element = element;
        this.view = view;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.hasActionbar = hasActionbar;
    }

    public View getView() {
        return view;
    }

    public Map<String, ArrayList<BitmapDrawable>> getImageStates() {
        return imageStates;
    }

    public void setImageStates(Map<String, ArrayList<BitmapDrawable>> imageStates) {
        this.imageStates = imageStates;
    }

    public Object getElement() {
        return element;
    }

    public void destroy() {
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public boolean hasActionbar() {
        return hasActionbar;
    }
}
