/*
 * A condition element parsed from XML. It stores a left operand, an operator and a right operand
 * as strings and hands them to ConditionSolver whenever it is evaluated. getCommandInformation
 * packages the result as conditional command information, and setVariable lets panel variables
 * rewrite the operands at run time.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;
import com.lanrozo.utils.ConditionSolver;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = AND.TYPE)
public class AND extends BaseElement implements Executable, HasCondition, HasConditional {

  public static final String TYPE = "AND";
  public static final String AND_LEFT = "left";
  public static final String AND_OPERATOR = "operator";
  public static final String AND_RIGHT = "right";

  @Attribute(name = AND_LEFT, required = true)
  private String left;
  @Attribute(name = AND_OPERATOR, required = true)
  private String operator;
  @Attribute(name = AND_RIGHT, required = true)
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
    return AND.TYPE;
  }

  /**
   * The condition is evaluated again on every call from the current left, right and operator
   * strings. Nothing is cached, so a later setVariable changes the next result.
   */
  @Override
  public boolean evaluate() {
    return ConditionSolver.evaluateCondition(left, right, operator);
  }

  /**
   * The condition value is captured at the moment of this call, so the returned object does not
   * follow later operand changes.
   */
  @Override
  public CommandInformation getCommandInformation() {
    CommandInformation commandInformation = new CommandInformation();
    commandInformation.setConditional(true);
    commandInformation.setConditionalType(getConditionalType());
    commandInformation.setConditionValue(evaluate());
    return commandInformation;
  }

  @Override
  public boolean canToggle() {
    return false;
  }

  /**
   * Only left and right can be bound. A Variable named operator matches nothing here, and the base
   * handles only name and id, so the operator never changes through this path.
   */
  @Override
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(AND.AND_LEFT)) {
          setLeft(variableValue);
          nameOfBoundProperties.add(name);
        } else if (name.equals(AND.AND_RIGHT)) {
          setRight(variableValue);
          nameOfBoundProperties.add(name);
        }
      }
    }
    nameOfBoundProperties.addAll(super.setVariable(variableName, variableValue));
    return nameOfBoundProperties;
  }
}
