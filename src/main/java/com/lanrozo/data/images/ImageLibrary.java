package com.lanrozo.data.images;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One image library of the images document, listing the images to download.
 */
@Root(name = "ImageLibrary")
public class ImageLibrary {

    /**
     * Left null when the library has no Image entries.
     */
    @ElementList(entry = "Image", inline = true, required = false)
    protected List<Image> image;

    /**
     * Gets the live list of images, created on first access.
     */
    public List<Image> getImage() {
        if (image == null) {
            image = new ArrayList<Image>();
        }
        return this.image;
    }
}
