/*
 * Base class for everything placed on a page grid. It holds the XML grid position and size
 * (column, row, width and height), runtime layout values in pixels, a pressed flag, and references
 * to an Android Rect and WebView set from outside. Elements can be built from XML or from a string
 * map whose consumed keys are removed, and setVariable rebinds the grid attributes from variable
 * values.
 */
package com.lanrozo.data.panel;

import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;

public abstract class PageElement extends BaseElement {
    public static final String PAGE_ELEMENT_COLUMN = "column";
    public static final String PAGE_ELEMENT_HEIGHT = "height";
    public static final String PAGE_ELEMENT_ROW = "row";
    public static final String PAGE_ELEMENT_WIDTH = "width";

    /**
     * All four grid attributes are optional and default to 0 when absent.
     */
    @Attribute(name = PAGE_ELEMENT_COLUMN, required = false)
    protected int column;
    @Attribute(name = PAGE_ELEMENT_HEIGHT, required = false)
    protected int height;
    @Attribute(name = PAGE_ELEMENT_ROW, required = false)
    protected int row;
    @Attribute(name = PAGE_ELEMENT_WIDTH, required = false)
    protected int width;


    /**
     * The pixel layout values carry no XML annotation; they start at 0 and change only through
     * their setters.
     */
    protected int leftMargin = 0;
    protected int widthInPixels = 0;
    protected int topMargin = 0;
    protected int heightInPixels = 0;
    private boolean isElementPressed = false;

    /**
     * No-argument constructor with package access, which leaves every field at its default.
     */
    PageElement() {
    }

    /**
     * Each recognised key is removed from values, so afterwards the map holds only the keys a
     * subclass still has to read. Each field is parsed in its own try block, so one bad value
     * falls back to its default without affecting the others: {"row":"2","column":"x"} gives row 2
     * and column 0.
     */
    protected PageElement(Map<String, String> values) {

        try {
            // A null map makes remove throw, which falls back to an empty name; a missing "name"
            // key leaves name null.
            name = values.remove("name");
        } catch (Exception e) {
            name = "";
        }
        try {
            // An absent or non-numeric id, such as the "null" written for a module without one,
            // leaves the id null.
            id = Long.valueOf(values.remove(BASE_ELEMENT_ID));
        } catch (Exception e) {
            id = null;
        }
        try {
            // Integer.valueOf throws both for a missing key, since remove then returns null, and
            // for non-numeric text, so either case yields 0.
            column = Integer.valueOf(values.remove(PAGE_ELEMENT_COLUMN));
        } catch (Exception e) {
            column = 0;
        }

        try {
            row = Integer.valueOf(values.remove(PAGE_ELEMENT_ROW));
        } catch (Exception e) {
            row = 0;
        }

        try {
            height = Integer.valueOf(values.remove(PAGE_ELEMENT_HEIGHT));
        } catch (Exception e) {
            height = 0;
        }

        try {
            width = Integer.valueOf(values.remove(PAGE_ELEMENT_WIDTH));
        } catch (Exception e) {
            width = 0;
        }
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getWidthInPixels() {
        return widthInPixels;
    }

    public void setWidthInPixels(int widthInPixels) {
        this.widthInPixels = widthInPixels;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getHeightInPixels() {
        return heightInPixels;
    }

    public void setHeightInPixels(int heightInPixels) {
        this.heightInPixels = heightInPixels;
    }

    public boolean isElementPressed() {
        return isElementPressed;
    }

    public void setElementPressed(boolean isElementPressed) {
        this.isElementPressed = isElementPressed;
    }

    /**
     * Android view objects kept alongside the element; they are not mapped to XML and stay null
     * until set.
     */
    private Rect elementRect;
    private WebView webView;

    public Rect getElementRect() {
        return elementRect;
    }

    public void setElementRect(Rect elementRect) {
        this.elementRect = elementRect;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView element) {
        this.webView = element;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                try {
                    // Row and column come in 1-based and are stored 0-based
                    if (name.equals(PAGE_ELEMENT_ROW)) {
                        // The cast applies before the subtraction and truncates toward zero: "2.7"
                        // becomes 2, then 1. Decimal text is accepted here, unlike the
                        // Integer.parseInt used for Page attributes.
                        setRow((int) Double.parseDouble(value) - 1);
                        variableNames.add(name);
                    } else if (name.equals(PAGE_ELEMENT_COLUMN)) {
                        setColumn((int) Double.parseDouble(value) - 1);
                        variableNames.add(name);
                    } else if (name.equals(PAGE_ELEMENT_WIDTH)) {
                        // Width and height are not shifted: "12.9" stores 12.
                        setWidth((int) Double.parseDouble(value));
                        variableNames.add(name);
                    } else if (name.equals(PAGE_ELEMENT_HEIGHT)) {
                        setHeight((int) Double.parseDouble(value));
                        variableNames.add(name);
                    }
                } catch (NumberFormatException e) {
                    Log.d("PageElement", "Error: Integer value required for row, column, width & height");
                }
            }
        }

        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }
}
