/*
 * Models a conditional element that compares two operand strings with an operator. evaluate hands
 * left, right and operator to ConditionSolver, and getCommandInformation wraps the outcome with
 * the "OR" conditional type. Evaluation runs on each getCommandInformation call, so changes made
 * to left or right through setVariable affect the next result. All three attributes are required
 * in XML.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;
import com.lanrozo.utils.ConditionSolver;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = OR.TYPE)
public class OR extends BaseElement implements Executable, HasCondition, HasConditional {
    public static final String TYPE = "OR";
    public static final String OR_LEFT = "left";
    public static final String OR_OPERATOR = "operator";
    public static final String OR_RIGHT = "right";

    @Attribute(name = OR_LEFT, required = true)
    private String left;
    @Attribute(name = OR_OPERATOR, required = true)
    private String operator;
    @Attribute(name = OR_RIGHT, required = true)
    private String right;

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

    @Override
    public String getConditionalType() {
        return TYPE;
    }

    @Override
    public boolean evaluate() {
        // Arguments go in the order left, right, operator, which differs from the order the fields
        // are declared in.
        return ConditionSolver.evaluateCondition(left, right, operator);
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setConditional(true);
        commandInformation.setConditionalType(getConditionalType());
        // The condition is evaluated at this call, not cached, so the value reflects the current
        // left and right.
        commandInformation.setConditionValue(evaluate());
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

            // Only left and right can be rebound here; a matching binding named operator changes
            // nothing in this class.
            if (variable.getValue().equalsIgnoreCase(variableToUpdate)) {

                if (name.equals(OR_LEFT)) {
                    setLeft(value);
                    variableNames.add(name);
                } else if (name.equals(OR_RIGHT)) {
                    setRight(value);
                    variableNames.add(name);
                }
            }
        }

        // Base-element names follow this class's names in the result.
        variableNames.addAll(super.setVariable(variableToUpdate, value));
        return variableNames;
    }
}
