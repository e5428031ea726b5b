package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

/**
 * Represents a pressed image instance within the panel file.
 *******************************************************************************
 *
 */
@Element(name = PressedImage.PRESSED_IMAGE)
public class PressedImage extends DefaultImage {
	public static final String PRESSED_IMAGE = "PressedImage";
}
