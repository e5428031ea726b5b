/*
 * Maps one TextFeedbackCode XML entry: an id, which TextFeedback looks up as a device feedback id,
 * a required name, and an optional list of TextFeedbackValue entries.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "TextFeedbackCode")
public class TextFeedbackCode {

    @Attribute(name = "id", required = true)
    protected long id;
    @Attribute(name = "name", required = true)
    protected String name;
    @ElementList(entry = "TextFeedbackValue", inline = true, required = false)
    protected List<TextFeedbackValue> textFeedbackValue;

    /**
     * Creates and keeps a mutable list on the first call when none was read, so later additions
     * stay on this object.
     */
    public List<TextFeedbackValue> getTextFeedbackValue() {
        if (textFeedbackValue == null) {
            textFeedbackValue = new ArrayList<TextFeedbackValue>();
        }
        return this.textFeedbackValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
