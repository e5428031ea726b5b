package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * Represents a single element control object containing a set variables
 * properties.
 *******************************************************************************
 *
 */
@Element(name = "SetVariable")
public class SetVariable implements Executable {
	/**
	 * Evaluate-as setting for a plain value.
	 */
	public static String SET_VARIABLE_EVALUATE_AS_VALUE = "value";
	
	/**
	 * Setting if an expression should be evaluated.
	 */
	public static String SET_VARIABLE_EVALUATE_AS_EXPRESSION = "expression";
	/**
	 * Optional attribute, so it may be null. It is then passed unchanged into CommandInformation.
	 */
	@Attribute(name = "variableName", required = false)
	protected String variableName;
	/**
	 * Value to assign to the variable.
	 */
	@Text(required = false)
	protected String value;
	/**
	 * Name of the internal property that determines how something should be evaluated
	 */
	@Attribute(name = "evaluateAs", required = false)
	protected String evaluateAs;
	
	/**
	 * Gets the variable's name
	 *
	 * @return variableName the variable name.
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * Sets the variable name
	 *
	 * @param variableName
	 *            new value to assign to the set variables variable name property
	 */
	public void setVariableName(final String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Gets the variable's value.
	 *
	 * @return value the variables set value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the variable's value.
	 *
	 * @param value
	 *            new value to assign to the set variables value property
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	public String getEvaluateAs() { return evaluateAs; }
	public void setEvaluateAs(String evaluateAs) { this.evaluateAs = evaluateAs; }

	/**
	 * Builds a fresh object on each call and marks it as a variable command. evaluateAs is passed
	 * through unchecked; it is expected to be "value" or "expression", but nothing here enforces
	 * that.
	 */
	@Override
	public CommandInformation getCommandInformation() {
		CommandInformation ret = new CommandInformation();
		ret.setVariable(true);
		ret.setVariableName(this.getVariableName());
		ret.setVariableValue(this.getValue());
		ret.setVariableEvaluateAs(this.getEvaluateAs());
		return ret;
	}

	/**
	 * Always toggleable.
	 */
	@Override
	public boolean canToggle() {
		return true;
	}
}
