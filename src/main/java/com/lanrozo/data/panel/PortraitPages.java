package com.lanrozo.data.panel;

import org.simpleframework.xml.Root;

/**
 * The pages a panel shows in portrait orientation.
 */
@Root(name = "PortraitPages")
public class PortraitPages extends Pages {
}
