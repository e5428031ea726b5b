/*
 * Describes a step that asks the user for a value for a named variable, with an optional default,
 * title and text. getCommandInformation passes these four values on in a CommandInformation
 * flagged as an input-variable request. Variable substitution can rewrite the default value, title
 * and text, but not the variable name.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = InputVariable.INPUT_VARIABLE)
public class InputVariable extends BaseElement implements Executable {

	// XML element name
	public static final String INPUT_VARIABLE = "InputVariable";

	public static final String INPUT_VARIABLE_DEFAULT_VALUE = "defaultValue";
	public static final String INPUT_VARIABLE_VAR_NAME = "variableName";
	public static final String INPUT_VARIABLE_TITLE = "title";
	public static final String INPUT_VARIABLE_TEXT = "text";

	@Attribute(name = INPUT_VARIABLE_DEFAULT_VALUE, required = false)
	protected String defaultValue;
	/**
	 * The only required attribute; it names the variable that the user's input will fill.
	 */
	@Attribute(name = INPUT_VARIABLE_VAR_NAME, required = true)
	protected String variableName;
	@Attribute(name = INPUT_VARIABLE_TITLE, required = false)
	protected String title;
	@Attribute(name = INPUT_VARIABLE_TEXT, required = false)
	protected String text;

	
	@Override
	public CommandInformation getCommandInformation() {
		CommandInformation cmd = new CommandInformation();
		cmd.setInputVariable(true);
		cmd.setInputVariableVarName(this.variableName);
		cmd.setInputVariableDefaultValue(this.defaultValue);
		cmd.setInputVariableTitle(title);
		cmd.setInputVariableText(text);
		return cmd;
	}

	@Override
	public boolean canToggle() {
		return true;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	public List<String> setVariable(String var,String value) {
		// get variables in command
		List<String> listVar = new ArrayList<String>(); 
		for(Variable variable: getVariables()) {
			String name = variable.getName();
			String originalValue = variable.getValue();
			if (originalValue.equalsIgnoreCase(var)) {
    			// set the value
				if (name.equals(INPUT_VARIABLE_DEFAULT_VALUE)) {
					setDefaultValue(value);
					listVar.add(name);
				} else if (name.equals(INPUT_VARIABLE_TITLE)) {
					setTitle(value);
					listVar.add(name);
				} else if (name.equals(INPUT_VARIABLE_TEXT)) {
					setText(value);
					listVar.add(name);
				}    			
			}
		}
		// The inherited handling runs after this element's own attributes, and its changed names
		// are added to the same result.
		listVar.addAll(super.setVariable(var,value));
        return listVar;
    }

}
