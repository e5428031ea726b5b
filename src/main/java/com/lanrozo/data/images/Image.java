package com.lanrozo.data.images;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One image of an image library, downloaded as [id].png.
 */
@Root(name = "Image")
public class Image {

    @Attribute(name = "id", required = true)
    protected long id;

    public long getId() {
        return id;
    }
}
