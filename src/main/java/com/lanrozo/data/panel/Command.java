/*
 * Pairs a Code with the Recipient it is sent to and a required name, all supplied through the
 * constructor when Simple parses the element. getCommandInformation copies the code name and type
 * and the recipient id and name into a new CommandInformation for the caller.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Command Element which pairs a Code with the Recipient it is sent to
 */
@Element(name = "Command")
public class Command implements Executable {

  /**
   * Command is not a BaseElement, so BaseElement.setVariablesForExecutableCommands reaches its
   * Recipient and Code directly.
   */
  protected Recipient recipient;
  protected Code code;
  protected String name;

  public Command(@Element(name = "Code", required = true) Code code,
                 @Element(name = "Recipient", required = true) Recipient recipient,
                 @Attribute(name = BaseElement.BASE_ELEMENT_NAME, required = true) String name) {
    this.code = code;
    this.recipient = recipient;
    this.name = name;
  }

  @Element(name = "Code", required = true)
  public Code getCode() {
    return code;
  }

  @Element(name = "Recipient", required = true)
  public Recipient getRecipient() {
    return recipient;
  }

  @Attribute(name = BaseElement.BASE_ELEMENT_NAME, required = true)
  public String getName() {
    return name;
  }

  @Override
  public CommandInformation getCommandInformation() {
    CommandInformation commandInformation = new CommandInformation();
    commandInformation.setCodeName(getCode().getName());
    commandInformation.setCodeType(getCode().getType());
    commandInformation.setRecpientID(getRecipient().getId());
    commandInformation.setRecpientName(getRecipient().getName());
    return commandInformation;
  }

  /**
   * Always true, unlike the AND condition, which returns false.
   */
  @Override
  public boolean canToggle() {
    return true;
  }
}
