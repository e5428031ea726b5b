/*
 * Reads and writes a gesture as an XML element; its command list and toggle flag live in one
 * ExecutableCommands object, and every command method here delegates to it. Simple XML builds that
 * object through the annotated constructor, from the toggle attribute and the inline command-like
 * child elements, and reads the same values back through the annotated getters when writing.
 * Variable substitution runs in three stages (the gesture's own toggle attribute, then the child
 * commands, then the inherited handling), and the names changed by all three are returned
 * together.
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

@Element(name = Gesture.GESTURE)
public class Gesture extends BaseElement implements
		HasExecutableCommands, Toggle {

	/**
	 * Holds the command list and the toggle flag, so the gesture itself stores no other state of
	 * its own.
	 */
	private ExecutableCommands execCommands;

	public static final String GESTURE = "Gesture";
	static public final String GESTURE_TOGGLE = "toggle";

	/**
	 * Starts with an empty command holder, so the delegating methods below have an object to call
	 * even before any commands are set.
	 */
	public Gesture() {
		execCommands = new ExecutableCommands();
	}

	/**
	 * Used by Simple XML when reading; the parameter annotations must match the ones on
	 * getExecutableCommands and isToggle so that reading and writing use the same element and
	 * attribute names.
	 */
	public Gesture(
			// toggle
			@Attribute(name = GESTURE_TOGGLE, required = false) boolean toggle,

			// list of executable commands
			@ElementListUnion({
					@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
					@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
					@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
					@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
					@ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
					@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),					
					@ElementList(entry = InputVariable.INPUT_VARIABLE, inline = true, required = false, type = InputVariable.class),
					@ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
					@ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
					@ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
					@ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
					@ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class), }) List<Executable> execCommands) {
                    // The holder's setters are chained, so the list and the toggle are both
                    // applied to the one new holder.
                    this.execCommands = new ExecutableCommands()
                .setExecutableCommands(execCommands).setToggle(toggle);
	}

	/**
	 * Keep this union in step with the constructor's: a child type listed in only one of the two
	 * would be read but not written, or written but not read.
	 */
	@Override
	@ElementListUnion({
			@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
			@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
			@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
			@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
			@ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
			@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),				
			@ElementList(entry = InputVariable.INPUT_VARIABLE, inline = true, required = false, type = InputVariable.class),			
		    @ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
			@ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
			@ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
			@ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
			@ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class), })
	public List<Executable> getExecutableCommands() {
		return execCommands.getExecutableCommands();
	}

	/**
	 * Serialized as the optional toggle attribute; the value itself is kept in the command holder.
	 */
	@Override
	@Attribute(name = GESTURE_TOGGLE, required = false)
	public boolean isToggle() {
		return execCommands.isToggle();
	}

	@Override
	public Executable getNextCommand() {
		return execCommands.getNextCommand();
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

	public void setToggle(boolean toggle) {
		execCommands.setToggle(toggle);
	}
	/**
	 * Returns the attribute names that were given the new value, collected from the gesture, its
	 * commands and the base element.
	 */
	@Override
	public List<String> setVariable(String var, String value) {
		List<String> listVar = new ArrayList<String>();
		for (Variable variable : getVariables()) {
			String name = variable.getName();
			// check if the variable has the one we want to replace
			if (variable.getValue().equalsIgnoreCase(var)) {
				// Only the toggle attribute is handled at this level; Boolean.parseBoolean gives
				// true only for "true" in any case, so a value such as "yes" or "1" turns the
				// toggle off.
				if (name.equals(GESTURE_TOGGLE)) {
					this.setToggle(Boolean.parseBoolean(value));
					listVar.add(name);
				}
			}
		}
		// Passes the substitution on to each child command, so variables used inside the gesture's
		// commands are also updated.
		listVar.addAll(setVariablesForExecutableCommands(
				getExecutableCommands(), var, value));
		// Runs last, after the gesture's own attributes and its commands have been updated.
		listVar.addAll(super.setVariable(var, value));
		return listVar;
	}
}
