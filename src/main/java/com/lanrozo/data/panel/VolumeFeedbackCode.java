package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * The device feedback a volume display listens to, by feedback id and name.
 */
@Element(name = VolumeFeedback.VOLUME_FEEDBACK_CODE)
public class VolumeFeedbackCode {

    @Attribute(name = "id", required = true)
    protected long id;
    @Attribute(name = "name", required = true)
    protected String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
