/*
 * Common base for panel elements. It holds the optional id and name attributes, the list of
 * Variable bindings, and command start and stop times. Each Variable links a property name to a
 * panel variable name; setVariable walks that list and updates the matching properties, and
 * subclasses extend it and call it last. accept walks containers of executable commands down to
 * their leaf elements instead of visiting the container.
 */
package com.lanrozo.data.panel;

import android.util.Log;

import com.lanrozo.utils.Visitable;
import com.lanrozo.utils.Visitor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Base Element which is used to establish the base Id and name for a given Element
 */
public abstract class BaseElement implements Visitable<Visitor<Object>> {

  private static final String LOG_TAG = BaseElement.class.getSimpleName();
  public static final String BASE_ELEMENT_NAME = "name";
  public static final String BASE_ELEMENT_VARIABLE = "Variable";
  public static final String BASE_ELEMENT_DEFAULT = "default";
  public static final String BASE_ELEMENT_ID = "id";
  @Attribute(name = BASE_ELEMENT_ID, required = false)
  protected Long id;
  @Attribute(name = BASE_ELEMENT_NAME, required = false)
  protected String name;
  @ElementList(entry = BASE_ELEMENT_VARIABLE, inline = true, required = false)
  protected List<Variable> variables;
  /**
   * Start and stop times are run-time fields with no XML mapping, and both start at 0.
   */
  private long startCommandTime = 0;
  private long stopCommandTime = 0;

  public Long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  /**
   * A missing name attribute is replaced by an empty string on first read, so this method does not
   * return null.
   */
  public String getName() {
    if (name == null) {
      name = "";
    }
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getStartCommandTime() {
    return startCommandTime;
  }

  public void setStartCommandTime(long startCommandTime) {
    this.startCommandTime = startCommandTime;
  }

  public long getStopCommandTime() {
    return stopCommandTime;
  }

  public void setStopCommandTime(long stopCommandTime) {
    this.stopCommandTime = stopCommandTime;
  }

  /**
   * The list is created lazily, so elements without Variable children can still be iterated and
   * added to.
   */
  public List<Variable> getVariables() {
    if (variables == null) {
      variables = new ArrayList<Variable>();
    }
    return variables;
  }

  public void addVariable(Variable variable) {
    if (variables == null) {
      variables = new ArrayList<Variable>();
    }
    variables.add(variable);
  }

  /**
   * A binding applies when its value equals variableName ignoring case, and its name selects the
   * property. For example, a Variable with name id and value Volume, called with volume and 12.9,
   * sets id to 12 and returns [id].
   */
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(BASE_ELEMENT_NAME)) {
          setName(variableValue);
          nameOfBoundProperties.add(name);
        } else if (name.equals(BASE_ELEMENT_ID)) {
          // Null or empty values are skipped. BigDecimal accepts forms such as 7.0 or 1E3, and
          // longValue drops any fraction. A value it cannot parse is only logged, so id is left
          // unchanged and is not reported.
          if (variableValue != null && variableValue.equals("") == false) {
            try {
              BigDecimal bigDecimal = new BigDecimal(variableValue.trim());
              setId(bigDecimal.longValue());
              nameOfBoundProperties.add(name);
            } catch (NumberFormatException ex) {
              Log.v(LOG_TAG, "Invalid image id " + variableValue);
            }
          }
        }
      }
    }
    return nameOfBoundProperties;
  }

  /**
   * A Command is not a BaseElement, so its Recipient and Code are updated directly. Other
   * BaseElement children recurse through their own setVariable, and any other Executable is
   * ignored.
   */
  protected List<String> setVariablesForExecutableCommands(List<Executable> executableCommands, String variableName,
                                                           String variableValue) {
    List<String> listOfBoundProperties = new ArrayList<String>();
    for (Executable executable : executableCommands) {
      if (Command.class.isInstance(executable)) {
        List<String> namesOfBoundProperties = ((Command) executable).getRecipient().setVariable(variableName, variableValue);
        listOfBoundProperties.addAll(namesOfBoundProperties);
        namesOfBoundProperties = ((Command) executable).getCode().setVariable(variableName, variableValue);
        listOfBoundProperties.addAll(namesOfBoundProperties);
      } else if (BaseElement.class.isInstance(executable)) {
        List<String> namesOfBoundProperties = ((BaseElement) executable).setVariable(variableName, variableValue);
        listOfBoundProperties.addAll(namesOfBoundProperties);
      }
    }
    return listOfBoundProperties;
  }

  /**
   * A container of executable commands is not visited itself. Only its BaseElement children are
   * visited, recursively, so Command children are skipped. Any other element is handed to the
   * visitor.
   */
  @Override
  public void accept(Visitor<Object> visitor) {
    if (HasExecutableCommands.class.isInstance(this)) {
      List<Executable> executableCommands = ((HasExecutableCommands) this).getExecutableCommands();
      for (Executable executable : executableCommands) {
        if (BaseElement.class.isInstance(executable)) {
          ((BaseElement) executable).accept(visitor);
        }
      }
    } else {
      visitor.visit(this);
    }
  }
}
