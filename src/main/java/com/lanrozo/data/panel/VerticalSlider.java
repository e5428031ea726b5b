/*
 * Reads a VerticalSlider XML element as a Slider, adding only its tag name.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = "VerticalSlider")
public class VerticalSlider extends Slider {
    public static final String VERTICAL_SLIDER = "VerticalSlider";
}
