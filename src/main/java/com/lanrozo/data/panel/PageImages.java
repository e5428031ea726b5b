package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The background images of a page.
 */
@Root(name = Page.PAGE_PAGE_IMAGES)
public class PageImages {

    @ElementList(entry = "BackgroundImage", inline = true, required = false)
    protected List<BackgroundImage> backgroundImage;

    /**
     * Never null; a page without background images gives an empty list.
     */
    public List<BackgroundImage> getBackgroundImage() {
        if (backgroundImage == null) {
            backgroundImage = new ArrayList<BackgroundImage>();
        }
        return backgroundImage;
    }
}
