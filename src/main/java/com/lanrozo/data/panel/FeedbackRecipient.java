/*
 * A recipient read from XML that may carry one volume feedback code; the constructor passes the
 * required id and name attributes to the parent Recipient.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "FeedbackRecipient")
public class FeedbackRecipient extends Recipient {
    public static final String FEEDBACK_RECIPIENT = "FeedbackRecipient";

    @Element(name = "VolumeFeedbackCode", required = false)
    protected VolumeFeedbackCode volumeFeedbackCode;

    public FeedbackRecipient(
            @Attribute(name = "id", required = true) Long id,
            @Attribute(name = "name", required = true) String name) {
        super(id, name);
    }

    /**
     * Gets the value of the volumeFeedbackCode property.
     *
     * @return possible object is {@link VolumeFeedbackCode }
     */
    public VolumeFeedbackCode getVolumeFeedbackCode() {
        // Null when the XML has no VolumeFeedbackCode element.
        return volumeFeedbackCode;
    }
}
