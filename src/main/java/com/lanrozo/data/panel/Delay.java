/*
 * A timed pause step in a command list that holds one numeric value, which is read from an XML
 * attribute and reported through its command information.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Delay")
public class Delay extends BaseElement implements Executable {
    public static final String DELAY_VALUE = "value";

    /**
     * ExecutableCommands adds these values together to get the total length of a list.
     */
    @Attribute(name = DELAY_VALUE, required = true)
    protected double value;

    public double getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setDelay(true);
        commandInformation.setDelayValue(getValue());
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        // A pause is never picked as a toggle or push/release step; those cyclers skip it.
        return false;
    }

    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        List<String> usedVars = new ArrayList<String>();

        List<Variable> variables = getVariables();
        for (Variable variable : variables) {
            String attrName = variable.getName();
            String attrValue = variable.getValue();
            if (attrValue.equalsIgnoreCase(findVal)) {
                if (attrName.equals(DELAY_VALUE)) {
                    // Double.parseDouble throws on non-numeric or null text, which leaves the
                    // value unchanged and ends the whole substitution.
                    setValue(Double.parseDouble(replaceWithVal));
                    usedVars.add(attrName);
                }
            }
        }

        usedVars.addAll(super.setVariable(findVal, replaceWithVal));
        return usedVars;
    }
}
