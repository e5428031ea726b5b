/*
 * Serializes a Slider under the HorizontalSlider element name, adding no behaviour of its own.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = HorizontalSlider.HORIZONTAL_SLIDER)
public class HorizontalSlider extends Slider {

	public static final String HORIZONTAL_SLIDER = "HorizontalSlider";
}
