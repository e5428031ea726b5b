/*
 * Marks the start of the fallback branch inside a Conditional's flat command list. It carries no
 * condition of its own, and Conditional's evaluate treats it as true whenever it is reached.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.List;

import org.simpleframework.xml.Element;

@Element(name = "ELSE")
public class ELSE extends BaseElement implements Executable, HasConditional {
    public static final String TYPE = "ELSE";

    @Override
    public String getConditionalType() {
        return TYPE;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setConditional(true);
        commandInformation.setConditionalType(getConditionalType());
        // This value is always false here; Conditional's evaluate decides by the class of the
        // marker, not by this value.
        commandInformation.setConditionValue(false);
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        // Never chosen as a toggle or push/release step.
        return false;
    }

    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        return super.setVariable(findVal, replaceWithVal);
    }
}
