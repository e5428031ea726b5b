/*
 * Maps a URL XML element onto a page element with an address, a scale-to-fit flag, a refresh
 * period, a corner radius and an optional background colour. Every attribute except the background
 * colour must be present for Simple to read the element. When no colour is given, the background
 * colour falls back to a fixed default. setVariable writes a variable value into whichever of
 * these properties a matching variable names, then passes the call on to the parent element.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "URL")
public class UrlElement extends PageElement {

    @Attribute(name = "address", required = true)
    protected String address;
    @Attribute(name = "scaleToFit", required = true)
    protected boolean scaleToFit;
    @Attribute(name = "refreshPeriod", required = true)
    protected double refreshPeriod;
    @Attribute(name = "cornerRadius", required = true)
    protected int cornerRadius;
    @Attribute(name = "backgroundColor", required = false)
    protected String backgroundColor;

    public static final String URL = "URL";
    public static final String URL_ELEMENT_ADDRESS = "address";
    public static final String URL_ELEMENT_SCALE_TO_FIT = "scaleToFit";
    public static final String URL_ELEMENT_REFRESH_PERIOD = "refreshPeriod";
    public static final String URL_ELEMENT_CORNER_RADIUS = "cornerRadius";
    public static final String URL_ELEMENT_BACKGROUND_COLOR = "backgroundColor";

    /**
     * Returned by getBackgroundColor when no usable colour was read.
     */
    public static final String URL_ELEMENT_DEFAULT_BACKGROUND_COLOR = "255,255,255,100";


    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getRefreshPeriod() {
        return refreshPeriod;
    }

    public void setRefreshPeriod(double refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public String getBackgroundColor() {
        // Null and the empty string both fall back to the default, so a colour of "" in the XML
        // counts as unset; any other text, even spaces, is returned as it is.
        if (backgroundColor == null || "".equals(backgroundColor)) {
            return URL_ELEMENT_DEFAULT_BACKGROUND_COLOR;
        } else {
            return backgroundColor;
        }
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public List<String> setVariable(String variableName, String value) {
        // Variables whose value equals variableName ignoring case set the property their name
        // picks. parseDouble and parseInt throw NumberFormatException on bad text before the
        // parent is updated, and parseBoolean gives false for anything but "true".
        List<String> updateVariables = new ArrayList<>();
        String name;
        for (Variable variable : getVariables()) {
            name = variable.getName();
            if (variable.getValue().equalsIgnoreCase(variableName)) {
                if (name.equals(URL_ELEMENT_ADDRESS)) {
                    setAddress(value);
                    updateVariables.add(name);
                } else if (name.equals(URL_ELEMENT_SCALE_TO_FIT)) {
                    setScaleToFit(Boolean.parseBoolean(value));
                    updateVariables.add(name);
                } else if (name.equals(URL_ELEMENT_REFRESH_PERIOD)) {
                    setRefreshPeriod(Double.parseDouble(value));
                    updateVariables.add(name);
                } else if (name.equals(URL_ELEMENT_CORNER_RADIUS)) {
                    setCornerRadius(Integer.parseInt(value));
                    updateVariables.add(name);
                } else if (name.equals(URL_ELEMENT_BACKGROUND_COLOR)) {
                    setBackgroundColor(value);
                    updateVariables.add(name);
                }
            }
        }

        // The parent's changed names follow this element's own in the result.
        updateVariables.addAll(super.setVariable(variableName, value));
        return updateVariables;
    }
}
