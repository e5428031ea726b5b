/*
 * An IF marker that opens a later branch; it inherits its condition and evaluation from IF and
 * reports its own type.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = "ELSEIF")
public class ELSEIF extends IF implements Executable, HasCondition, HasConditional {
    public static final String TYPE = "ELSEIF";

    @Override
    public String getConditionalType() {
        return TYPE;
    }

    @Override
    public boolean canToggle() {
        return false;
    }

}
