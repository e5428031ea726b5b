/*
 * Describes a panel element that runs a global macro: getCommandInformation packages the element's
 * id as the macro to run, and setVariable rebinds the element to another macro by name and takes
 * the new id from the global macro manager. hasMacroAction scans every loaded panel for any
 * element of this type.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.utils.ChildFinder;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

@Element(name = MacroAction.MACRO_ACTION)
public class MacroAction extends BaseElement implements Executable {
    public static final String MACRO_ACTION = "MacroAction";
    public static final String MACRO_ACTION_NAME = "macroName";

    @Override
    public com.lanrozo.operations.CommandInformation getCommandInformation() {
        com.lanrozo.operations.CommandInformation commandInformation = new com.lanrozo.operations.CommandInformation();
        commandInformation.setMacroAction(true);
        commandInformation.setMacroId(getId());
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        return true;
    }

    /**
     * Walks each panel in GlobalApplication.getPanels() with one shared finder, so results build
     * up across panels; returns false when there are no panels or no matches.
     */
    public static boolean hasMacroAction() {
        ChildFinder<MacroAction> macroFinder = new ChildFinder<MacroAction>(MacroAction.class);
        for (Panel panel : GlobalApplication.getPanels().values()) {
            panel.accept(macroFinder);
        }
        return macroFinder.getResults().size() > 0;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            // A binding matches when its variable name equals variableToUpdate, ignoring case.
            // Only the macroName binding is acted on, and both "macroName" and "id" are reported
            // because the id is looked up again from the new name.
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(MACRO_ACTION_NAME)) {
                    setName(value);
                    setId(GlobalApplication.globalMacroManager.getIdForGlobalMacroName(value));
                    variableNames.add(name);
                    variableNames.add("id");
                }
            }
        }

        return variableNames;
    }
}
