/*
 * Models a media control element whose player name and control option, both optional XML
 * attributes, are copied into a CommandInformation flagged as a media control. setVariable lets a
 * bound variable overwrite either attribute and then appends whatever names the base element
 * reports as updated.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "MediaControl")
public class MediaControl extends BaseElement implements Executable {
    public static final String MEDIA_CONTROL_PLAYER_NAME = "playerName";
    public static final String MEDIA_CONTROL_OPTION = "controlOption";

    /**
     * Optional, so either field stays null when its attribute is absent, and getCommandInformation
     * passes that null on unchanged.
     */
    @Attribute(name = MEDIA_CONTROL_PLAYER_NAME, required = false)
    private String playerName;
    @Attribute(name = MEDIA_CONTROL_OPTION, required = false)
    private String controlOption;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getControlOption() {
        return controlOption;
    }

    public void setControlOption(String controlOption) {
        this.controlOption = controlOption;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setMediaControl(true);
        commandInformation.setPlayerName(getPlayerName());
        commandInformation.setMediaAction(getControlOption());
        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        return true;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            // A variable matches when its value equals variableToUpdate ignoring case, so a value
            // of "Player" matches "player". Every matching binding is applied, so if two bindings
            // point to the same variable, both attributes update.
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(MEDIA_CONTROL_PLAYER_NAME)) {
                    setPlayerName(value);
                    variableNames.add(name);
                } else if (name.equals(MEDIA_CONTROL_OPTION)) {
                    setControlOption(value);
                    variableNames.add(name);
                }
            }
        }

        // Base-element updates are appended after this class's own names, so subclass attributes
        // come first in the returned list.
        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }

}
