/*
 * Closes a conditional block in the flat command list. Conditional's evaluate stops at this
 * marker, so anything placed after it is ignored.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.List;

import org.simpleframework.xml.Element;

@Element(name = "ENDIF")
public class ENDIF extends BaseElement implements Executable, HasConditional {
    public static final String TYPE = "ENDIF";

    @Override
    public String getConditionalType() {
        return TYPE;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setConditional(true);
        commandInformation.setConditionalType(getConditionalType());
        // Reports no real condition value, since the marker only ends the block.
        commandInformation.setConditionValue(false);
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        // Never picked by toggle or push/release cycling.
        return false;
    }

    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        return super.setVariable(findVal, replaceWithVal);
    }
}
