package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

/**
 * An image element that moves to another screen of the app. Its name is the action: Back, Sync,
 * Panels or Gateways.
 */
@Element(name = NavigationElement.NAVIGATION_ELEMENT)
public class NavigationElement extends ImageElement {

    public static final String NAVIGATION_ELEMENT = "NavigationElement";

    public NavigationElement() {
    }
}
