/*
 * A code sent by a Command, identified by required name and type attributes that Simple passes to
 * the constructor and reads back through the annotated getters. A list of Variable bindings lets
 * panel variables replace the name or type at run time.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Code Element which is a child of the Command Element
 */
@Element(name = "Code")
public class Code {

  public static final String CODE_NAME = "name";
  public static final String CODE_VARIABLE = "Variable";
  public static final String CODE_TYPE = "type";
  public static final String CODE_DATA = "data";
  protected String name;
  protected String type;
  /**
   * data has no XML annotation, so Simple neither reads nor writes it; it is set through setData.
   */
  protected String data;
  @ElementList(entry = CODE_VARIABLE, inline = true, required = false)
  protected List<Variable> variables;

  public Code(@Attribute(name = CODE_NAME, required = true) String name, @Attribute(name = CODE_TYPE, required = true) String type) {
    this.name = name;
    this.type = type;
  }

  @Attribute(name = CODE_NAME, required = true)
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Attribute(name = CODE_TYPE, required = true)
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  /**
   * The list is created lazily, so a Code without Variable children iterates an empty list.
   */
  public List<Variable> getVariables() {
    if (variables == null) {
      variables = new ArrayList<Variable>();
    }
    return variables;
  }

  /**
   * Only name and type can be bound. A matching Variable with any other name is ignored, and data
   * is never changed here.
   */
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(CODE_NAME)) {
          setName(variableValue);
          nameOfBoundProperties.add(name);
        } else if (name.equals(CODE_TYPE)) {
          setType(variableValue);
          nameOfBoundProperties.add(name);
        }
      }
    }
    return nameOfBoundProperties;
  }
}
