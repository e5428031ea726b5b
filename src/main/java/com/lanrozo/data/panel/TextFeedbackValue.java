package com.lanrozo.data.panel;

import org.simpleframework.xml.Root;

/**
 * One value entry of a TextFeedbackCode. The text itself is matched on the device side, so no
 * content of this element is used by the panel.
 */
@Root(name = "TextFeedbackValue")
public class TextFeedbackValue {
}
