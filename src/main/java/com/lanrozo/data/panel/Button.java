/*
 * A tappable image element that holds a list of executable children together with the repeat,
 * toggle and push-release settings. All of these are kept in one ExecutableCommands instance that
 * the Button methods forward to. Simple builds the Button through the constructor and writes it
 * back through the annotated getters. Commands are fetched one at a time through getNextCommand or
 * as a push and release pair, as ExecutableCommands decides. setVariable updates the flags and
 * delay, then every child command, then the base name and id, and a Button with no commands asks
 * to be disabled.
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
 * The Button Element holds the commands that are specified between the Button Element and the closing Button tag. The
 * commands may be a Command, Delay, Message, WakeOnLan, Conditional, SetVariable, InputVariable, LinkAction,
 * LaunchAction, NavigationAction, MacroAction or MediaControl Element. The attributes are for repeating, toggling, and
 * push/release
 */
@Element(name = Button.BUTTON)
public class Button extends ImageElement implements CanBeDisabled, HasExecutableCommands, InteractsWithDevice, PushRelease,
        Repeat, Toggle {

  public static final String BUTTON = "Button";
  public static final String BUTTON_REPEAT_DELAY = "repeatDelay";
  public static final String BUTTON_REPEATABLE = "repeatable";
  public static final String BUTTON_TOGGLE = "toggle";
  public static final String BUTTON_PUSH_RELEASE = "pushRelease";
  /**
   * Holds the commands and all four settings. The setters below write through to it rather than to
   * fields of Button.
   */
  private ExecutableCommands execCommands;
  /**
   * Run-time tap state for the Repeat interface. It is not mapped to XML and is false on each new
   * Button.
   */
  private boolean firstTapCompleted = false;
  private boolean repeating = false;

  /**
   * All four attributes are optional, so they arrive boxed and may be null.
   */
  public Button(@Attribute(name = BUTTON_REPEAT_DELAY, required = false) Double repeatDelay,
                @Attribute(name = BUTTON_REPEATABLE, required = false) Boolean repeatable,
                @Attribute(name = BUTTON_TOGGLE, required = false) Boolean toggle,
                @Attribute(name = BUTTON_PUSH_RELEASE, required = false) Boolean pushRelease,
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
    // Null attributes become defaults: any flag that is null or FALSE gives false through
    // Boolean.TRUE.equals, and a missing repeatDelay gives 0. For example, repeatable="true" with
    // no repeatDelay yields repeatable true and a delay of 0.
    execCommands = new ExecutableCommands().setExecutableCommands(executableCommands).setRepeatable(Boolean.TRUE.equals(repeatable)).setRepeatDelay
            (repeatDelay == null ? 0 : repeatDelay).setToggle(Boolean.TRUE.equals(toggle)).setPushRelease(Boolean.TRUE.equals(pushRelease));
  }

  /**
   * This getter is annotated with the same union as the constructor parameter, so both describe
   * the same XML children.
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

  @Override
  @Attribute(name = BUTTON_PUSH_RELEASE, required = false)
  public boolean isPushRelease() {
    return execCommands.isPushRelease();
  }

  @Override
  @Attribute(name = BUTTON_REPEATABLE, required = false)
  public boolean isRepeatable() {
    return execCommands.isRepeatable();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  @Attribute(name = BUTTON_REPEAT_DELAY, required = false)
  public double getRepeatDelay() {
    return execCommands.getRepeatDelay();
  }

  @Override
  @Attribute(name = BUTTON_TOGGLE, required = false)
  public boolean isToggle() {
    return execCommands.isToggle();
  }

  /**
   * ExecutableCommands decides which command comes next; Button keeps no position of its own.
   */
  @Override
  public Executable getNextCommand() {
    return execCommands.getNextCommand();
  }

  @Override
  public Executable getPushCommand() {
    return execCommands.getPushCommand();
  }

  /**
   * Both the push and release halves come from ExecutableCommands; Button does not choose them.
   */
  @Override
  public Executable getReleaseCommand() {
    return execCommands.getReleaseCommand();
  }

  @Override
  public Collection<? extends Device> getDevices() {
    return execCommands.getDevices();
  }

  @Override
  public double getCommandLength() {
    return execCommands.getCommandLength();
  }

  @Override
  public boolean containsCommands() {
    return execCommands.containsCommands();
  }

  /**
   * Disabled exactly when the command list is empty, whatever the flags are.
   */
  @Override
  public boolean shouldDisable() {
    if (execCommands.getExecutableCommands().size() == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The setters write into ExecutableCommands, so the annotated getters report the new values when
   * the element is written back out.
   */
  public void setRepeatDelay(double repeatDelay) {
    this.execCommands.setRepeatDelay(repeatDelay);
  }

  public void setRepeatable(boolean repeatable) {
    this.execCommands.setRepeatable(repeatable);
  }

  public void setToggle(boolean toggle) {
    this.execCommands.setToggle(toggle);
  }

  public void setPushRelease(boolean pushRelease) {
    this.execCommands.setPushRelease(pushRelease);
  }

  /**
   * Matching follows BaseElement: a Variable applies when its value equals variableName ignoring
   * case. repeatDelay uses Double.parseDouble, which throws NumberFormatException on non-numeric
   * text and leaves the later steps undone. The three flags use Boolean.parseBoolean, so True or
   * TRUE give true and anything else, even yes, gives false.
   */
  @Override
  public List<String> setVariable(final String variableName, String variableValue) {
    List<String> nameOfBoundProperties = new ArrayList<String>();
    for (Variable variable : getVariables()) {
      String name = variable.getName();
      if (variable.getValue().equalsIgnoreCase(variableName)) {
        if (name.equals(BUTTON_REPEAT_DELAY)) {
          setRepeatDelay(Double.parseDouble(variableValue));
          nameOfBoundProperties.add(name);
        } else if (name.equals(BUTTON_REPEATABLE)) {
          setRepeatable(Boolean.parseBoolean(variableValue));
          nameOfBoundProperties.add(name);
        } else if (name.equals(BUTTON_TOGGLE)) {
          setToggle(Boolean.parseBoolean(variableValue));
          nameOfBoundProperties.add(name);
        } else if (name.equals(BUTTON_PUSH_RELEASE)) {
          setPushRelease(Boolean.parseBoolean(variableValue));
          nameOfBoundProperties.add(name);
        }
      }
    }
    // Children are updated before the base. The returned list therefore holds this Button's own
    // names first, then names bound in child commands and their Recipient and Code, then name or
    // id.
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

  /**
   * Whatever drives repetition through the Repeat interface reads and sets this flag; Button only
   * stores it.
   */
  @Override
  public boolean isRepeating() {
    return repeating;
  }

  @Override
  public void setRepeating(boolean repeating) {
    this.repeating = repeating;
  }
}
