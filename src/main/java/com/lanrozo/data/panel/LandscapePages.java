package com.lanrozo.data.panel;

import org.simpleframework.xml.Root;

/**
 * The pages a panel shows in landscape orientation.
 */
@Root(name = "LandscapePages")
public class LandscapePages extends Pages {
}
