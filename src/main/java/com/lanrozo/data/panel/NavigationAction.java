/*
 * Holds a navigation element whose single required option attribute becomes the navigation option
 * of the CommandInformation it builds. setVariable can replace that option from a bound variable
 * before passing the update to the base element.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = NavigationAction.NAVIGATION_ACTION)
public class NavigationAction extends BaseElement implements Executable {
    public static final String NAVIGATION_ACTION = "NavigationAction";
    public static final String NAVIGATION_ACTION_OPTION = "option";
    public static final String NAVIGATION_ACTION_URL_SCHEME = "urlScheme";

    /**
     * Required, so a NavigationAction without an option attribute fails to load from XML.
     */
    @Attribute(name = NAVIGATION_ACTION_OPTION, required = true)
    private String option;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setNavigationAction(true);
        commandInformation.setNavigationOption(getOption());
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        return false;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            // Matching is case-insensitive on the variable name: a binding value of "NavVar" with
            // variableToUpdate "navvar" sets option to the new value and reports "option".
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(NAVIGATION_ACTION_OPTION)) {
                    setOption(value);
                    variableNames.add(name);
                }
            }
        }

        // Names updated by the base element are appended after "option".
        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }
}
