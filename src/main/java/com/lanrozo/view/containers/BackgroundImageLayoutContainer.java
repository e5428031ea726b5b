/*
 * An immutable holder: the constructor takes every value once, all nine fields are final, and each
 * getter hands back the stored value, so the holder always reports what it was built with.
 */
package com.lanrozo.view.containers;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.BackgroundImage;

import java.util.List;

/**
 * Keeps what PageManager.setBackgroundImage needs to rebuild a page background: the page layout,
 * its background images and the page grid they are placed on.
 */
public class BackgroundImageLayoutContainer {
    private final RelativeLayout layout;
    private final List<BackgroundImage> backgroundImages;
    private final float cellWidth;
    private final float cellHeight;
    private final int width;
    private final int height;
    /**
     * The array is kept as passed, not copied, so any later change the caller makes to its
     * elements also shows through getBounds.
     */
    private final Rect[] bounds;
    private final int numberOfRows;
    private final int numberOfColumns;

    /**
     * No value is checked, so a null layout, list or array, or a zero cell size or grid count, is
     * stored as it is.
     */
    public BackgroundImageLayoutContainer(RelativeLayout layout, List<BackgroundImage> backgroundImages, float cellWidth,
                                          float cellHeight, int width, int height, Rect[] bounds, int numberOfRows, int numberOfColumns) {
        this.layout = layout;
        this.backgroundImages = backgroundImages;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.numberOfRows = numberOfRows;
        this.numberOfColumns = numberOfColumns;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * This is the list given to the constructor, not a copy.
     */
    public List<BackgroundImage> getBackgroundImages() {
        return backgroundImages;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect[] getBounds() {
        return bounds;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }
}
