/*
 * Holds a list of executable children read from XML, along with the repeat settings, and keeps
 * both in one ExecutableCommands instance that the methods here forward to. The constructor is
 * where Simple reads the element, and the annotated getters with the same names let it write the
 * values back out. setVariable first rewrites its own repeat settings from panel variables, then
 * pushes the same variable into each child command, then into the base name and id. The first-tap
 * and repeating flags are run-time state for the Repeat interface and are not mapped to XML.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * The AutoEnter Element holds executable commands and can repeat them every repeatEvery interval.
 */
@Element(name = AutoEnter.AUTO_ENTER)
public class AutoEnter extends BaseElement implements HasExecutableCommands, Repeat {

  public static final String AUTO_ENTER = "AutoEnter";
  public static final String AUTO_ENTER_REPEATABLE = "repeatable";
  public static final String AUTO_ENTER_REPEAT_EVERY = "repeatEvery";
  /**
   * All command and repeat data lives here, and the wrapper methods below only forward to it.
   */
  private ExecutableCommands execCommands;

  /**
   * These are plain run-time flags with no XML annotation. They start false on every newly parsed
   * element and are read and written only through the Repeat methods.
   */
  private boolean firstTapCompleted = false;
  private boolean repeating = false;

  /**
   * Both attributes are optional, so they are taken as boxed types that can be null.
   */
  public AutoEnter(@Attribute(name = AUTO_ENTER_REPEATABLE, required = false) Boolean repeatable,
                   @Attribute(name = AUTO_ENTER_REPEAT_EVERY, required = false) Double duration,
                   @ElementListUnion({
                           @ElementList(entry = "Command", inline = true, type = Command.class, required = false),
                           @ElementList(entry = "Delay", inline = true, type = Delay.class, required = false),
                           @ElementList(entry = "Message", inline = true, type = Message.class, required = false),
                           @ElementList(entry = "WakeOnLan", inline = true, type = WakeOnLan.class, required = false),
                           @ElementList(entry = "Conditional", inline = true, type = Conditional.class, required = false),
                           @ElementList(entry = "SetVariable", inline = true, type = SetVariable.class, required = false),
                           @ElementList(entry = "InputVariable", inline = true, type = InputVariable.class, required = false),
                           @ElementList(entry = "LinkAction", inline = true, type = LinkAction.class, required = false),
                           @ElementList(entry = "LaunchAction", inline = true, type = LaunchAction.class, required = false),
                           @ElementList(entry = "NavigationAction", inline = true, type = NavigationAction.class, required = false),
                           @ElementList(entry = "MacroAction", inline = true, type = MacroAction.class, required = false),
                           @ElementList(entry = "MediaControl", inline = true, type = MediaControl.class, required = false)})
                   List<Executable> executableCommands) {
    // Missing attributes fall back to defaults: a repeatable value that is null or FALSE gives
    // false through Boolean.TRUE.equals, and a null repeatEvery gives a delay of 0. Each setter
    // returns the ExecutableCommands, which is why the calls can chain.
    execCommands = new ExecutableCommands().setExecutableCommands(executableCommands).setRepeatable(Boolean.TRUE.equals(repeatable)).setRepeatDelay(duration == null ? 0 : duration);
  }

  /**
   * This getter carries the same union as the constructor parameter, so the getter and the
   * parameter map to the same XML child entries for reading and writing.
   */
  @Override
  @ElementListUnion({
          @ElementList(entry = "Command", inline = true, type = Command.class, required = false),
          @ElementList(entry = "Delay", inline = true, type = Delay.class, required = false),
          @ElementList(entry = "Message", inline = true, type = Message.class, required = false),
          @ElementList(entry = "WakeOnLan", inline = true, type = WakeOnLan.class, required = false),
          @ElementList(entry = "Conditional", inline = true, type = Conditional.class, required = false),
          @ElementList(entry = "SetVariable", inline = true, type = SetVariable.class, required = false),
          @ElementList(entry = "InputVariable", inline = true, type = InputVariable.class, required = false),
          @ElementList(entry = "LinkAction", inline = true, type = LinkAction.class, required = false),
          @ElementList(entry = "LaunchAction", inline = true, type = LaunchAction.class, required = false),
          @ElementList(entry = "NavigationAction", inline = true, type = NavigationAction.class, required = false),
          @ElementList(entry = "MacroAction", inline = true, type = MacroAction.class, required = false),
          @ElementList(entry = "MediaControl", inline = true, type = MediaControl.class, required = false)})
  public List<Executable> getExecutableCommands() {
    return execCommands.getExecutableCommands();
  }

  /**
   * Returns the stored delay, which is 0 when repeatEvery was absent.
   */
  @Override
  @Attribute(name = AUTO_ENTER_REPEAT_EVERY, required = false)
  public double getRepeatDelay() {
    return execCommands.getRepeatDelay();
  }

  public void setRepeatDelay(double repeatDelay) {
    this.execCommands.setRepeatDelay(repeatDelay);
  }

  @Override
  @Attribute(name = AUTO_ENTER_REPEATABLE, required = false)
  public boolean isRepeatable() {
    return execCommands.isRepeatable();
  }

  @Override
  public double getCommandLength() {
    return execCommands.getCommandLength();
  }

  @Override
  public boolean containsCommands() {
    return execCommands.containsCommands();
  }

  @Override
  public Collection<? extends Device> getDevices() {
    return execCommands.getDevices();
  }

  public void setRepeatable(boolean repeatable) {
    this.execCommands.setRepeatable(repeatable);
  }

  /**
   * Own attributes are matched first. repeatable is parsed with Boolean.parseBoolean, so any text
   * other than true in any case gives false. repeatEvery is parsed with Double.parseDouble, which
   * throws NumberFormatException on text such as abc and ends the whole call before the children
   * or the base are updated.
   */
  @Override
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(AUTO_ENTER_REPEATABLE)) {
          setRepeatable(Boolean.parseBoolean(variableValue));
          nameOfBoundProperties.add(name);
        } else if (name.equals(AUTO_ENTER_REPEAT_EVERY)) {
          setRepeatDelay(Double.parseDouble(variableValue));
          nameOfBoundProperties.add(name);
        }
      }
    }
    // Each child receives the same name and value. Bound names from the children and then from the
    // base are appended, so the list can hold duplicates, such as name bound in several elements.
    nameOfBoundProperties.addAll(setVariablesForExecutableCommands(getExecutableCommands(), variableName, variableValue));
    nameOfBoundProperties.addAll(super.setVariable(variableName, variableValue));
    return nameOfBoundProperties;
  }

  @Override
  public boolean isFirstTapCompleted() {
    return firstTapCompleted;
  }

  @Override
  public void setFirstTapCompleted(boolean firstTapCompleted) {
    this.firstTapCompleted = firstTapCompleted;
  }

  @Override
  public boolean isRepeating() {
    return repeating;
  }

  @Override
  public void setRepeating(boolean repeating) {
    this.repeating = repeating;
  }
}
