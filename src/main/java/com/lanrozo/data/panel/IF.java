/*
 * Models a conditional command that compares a left and a right value with an operator and folds
 * in any nested AND and OR clauses. Evaluation happens whenever evaluate or getCommandInformation
 * is called, so the result reflects the current left and right values at that moment. Variable
 * substitution can rewrite left and right before evaluation and is also passed on to each nested
 * clause.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;
import com.lanrozo.utils.ConditionSolver;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = IF.TYPE)
public class IF extends BaseElement implements Executable, HasCondition, HasConditional {
	public static final String TYPE = "IF";
	// Attributes
	public static final String IF_LEFT = "left";
	public static final String IF_RIGHT = "right";
	public static final String IF_OPERATOR = "operator";
	public static final String IF_AND = "AND";
	public static final String IF_OR = "OR";
		
	@Attribute(name = IF_LEFT, required = true)
	private String left;

	@Attribute(name = IF_RIGHT, required = true)
	private String right;

	@Attribute(name = IF_OPERATOR, required = true)
	private String operator;
	
	// Operations
	@ElementList(entry = IF_AND, inline = true, required = false)
	protected List<AND> and;
	
	@ElementList(entry = IF_OR, inline = true, required = false)
	protected List<OR> or;
	
	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Lazily creates the list so that loops over it in evaluate and setVariable work when the XML
	 * had no AND children.
	 */
	public List<AND> getAnd() {
		if (and == null) {
			and = new ArrayList<AND>();
		}
		return this.and;
	}

	public List<OR> getOr() {
		if (or == null) {
			or = new ArrayList<OR>();
		}
		return this.or;
	}

	@Override
	public String getConditionalType() {
		return TYPE;
	}

	@Override
	public boolean evaluate() {
		boolean result = ConditionSolver.evaluateCondition(left, right,
				operator);
		for (AND and : this.getAnd()) {
			// Non-short-circuit & means every AND clause is evaluated even once the result is
			// already false.
			result = and.evaluate() & result;
		}
		for (OR or : this.getOr()) {
			// Likewise | evaluates every OR clause even when the result is already true.
			result = or.evaluate() | result;
		}
		return result;
	}

	@Override
	public CommandInformation getCommandInformation() {
		// Packages the condition's result, computed now, as conditional command information of
		// type IF.
		CommandInformation command = new CommandInformation();
		command.setConditional(true);
		command.setConditionalType(getConditionalType());
		command.setConditionValue(evaluate());
		return command;
	}
	
	/**
	 * Conditions cannot be toggled.
	 */
	public boolean canToggle() {
		return false;
	}
	
	/**
	 * Sets the left and right condition variable
	 */
	@Override
	public List<String> setVariable(String var, String value) {
		// Only left and right can be substituted; the operator is left as read from XML.
		List<String> listVar = new ArrayList<String>();
		for(Variable variable: getVariables()) {

			String name = variable.getName();
			String originalValue = variable.getValue();
			if (originalValue.equalsIgnoreCase(var)) {
				// set the value
				if (name.equals(IF_LEFT)) {
					this.setLeft(value);
					listVar.add(name);
				} else if (name.equals(IF_RIGHT)) {
					this.setRight(value);
					listVar.add(name);
				}
			}
		}
		
		// Passes the substitution on to each nested AND and OR clause, so variables inside them
		// are also replaced before the next evaluate.
		for (AND cmd : this.getAnd()) {
			listVar.addAll(cmd.setVariable(var, value));
		}
		for (OR cmd : this.getOr()) {
			listVar.addAll(cmd.setVariable(var, value));
		}
		listVar.addAll(super.setVariable(var,value));
		return listVar;
	}
}
