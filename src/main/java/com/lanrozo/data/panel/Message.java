/*
 * Represents a message element: its title, text and show flag come from XML attributes and are
 * copied into a CommandInformation marked as a message. Bound variables can replace any of the
 * three through setVariable, which then passes the same update to the base element for its own
 * attributes.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Message")
public class Message extends BaseElement implements Executable {
    public final static String MESSAGE_TEXT = "text";
    public final static String MESSAGE_TITLE = "title";
    public final static String MESSAGE_SHOW = "show";

    @Attribute(name = MESSAGE_TITLE, required = false)
    protected String title;
    @Attribute(name = MESSAGE_TEXT, required = false)
    protected String text;
    /**
     * Required, so the XML must carry a show attribute for the element to load; title and text may
     * be absent and stay null.
     */
    @Attribute(name = MESSAGE_SHOW, required = true)
    protected boolean show;

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setMessage(true);
        commandInformation.setShow(show);
        commandInformation.setText(text);
        commandInformation.setTitle(title);

        return commandInformation;
    }

    @Override
    public boolean canToggle() {
        return true;
    }

    /**
     * Gets the value of the title property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the show property.
     * 
     */
    public boolean isShow() {
        return show;
    }

    /**
     * Sets the value of the show property.
     * 
     */
    public void setShow(boolean value) {
        this.show = value;
    }

    @Override
    public List<String> setVariable(String variableToUpdate, String value) {
        List<String> variableNames = new ArrayList<String>();
        List<Variable> variables = getVariables();

        for (Variable variable : variables) {
            String name = variable.getName();

            // Only bindings whose variable name equals variableToUpdate, ignoring case, are
            // applied; the binding's own name selects which attribute changes.
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(MESSAGE_TITLE)) {
                    setTitle(value);
                    variableNames.add(name);
                } else if (name.equals(MESSAGE_TEXT)) {
                    setText(value);
                    variableNames.add(name);
                } else if (name.equals(MESSAGE_SHOW)) {
                    // Boolean.parseBoolean yields true only for "true" in any case; "yes", "1" or
                    // null all set show to false, and the name is still reported as updated.
                    setShow(Boolean.parseBoolean(value));
                    variableNames.add(name);
                }
            }
        }

        // The base element's updated names follow this class's names in the result.
        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }
}
