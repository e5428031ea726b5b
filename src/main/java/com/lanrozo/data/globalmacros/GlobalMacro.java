/*
 * Holds the ordered steps of a macro, such as commands, delays, messages and other actions, and
 * maps them to and from XML through Simple Framework. The steps live in one ExecutableCommands
 * holder, which answers the command-length, has-commands and device queries. The list constructor
 * and the getter carry the same element union, so a list read from XML is written back under the
 * same entry names. setVariable applies a variable to every step and then to the base element, and
 * joins both results.
 */
package com.lanrozo.data.globalmacros;

import com.lanrozo.data.devices.Device;
import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Conditional;
import com.lanrozo.data.panel.Delay;
import com.lanrozo.data.panel.Executable;
import com.lanrozo.data.panel.ExecutableCommands;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.InputVariable;
import com.lanrozo.data.panel.LaunchAction;
import com.lanrozo.data.panel.LinkAction;
import com.lanrozo.data.panel.MacroAction;
import com.lanrozo.data.panel.MediaControl;
import com.lanrozo.data.panel.Message;
import com.lanrozo.data.panel.NavigationAction;
import com.lanrozo.data.panel.SetVariable;
import com.lanrozo.data.panel.WakeOnLan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = GlobalMacro.GLOBAL_MACRO)
public class GlobalMacro extends BaseElement implements HasExecutableCommands {
	
	/**
	 * Shared element name, used by the class annotation so the XML tag and the constant cannot
	 * drift apart.
	 */
	public static final String GLOBAL_MACRO = "GlobalMacro";
	/**
	 * Set in both constructors and never reassigned afterwards, so every delegating method below
	 * can use it without a null check.
	 */
	private ExecutableCommands execCommands;
	
    /**
     * Starts with an empty holder, so a macro built in code answers the queries below before any
     * steps are added.
     */
    public GlobalMacro() {
    	super();
    	execCommands = new ExecutableCommands();
    }

    /**
     * Simple Framework fills this parameter from the inline child elements when it reads XML. Each
     * entry name picks the class that is built, for example a Delay child becomes a Delay in the
     * list. These annotations must stay identical to the getter's union, or the read and write
     * mappings no longer match.
     */
    public GlobalMacro(@ElementListUnion({ @ElementList(entry = "Command", type = Command.class, inline = true, required = false),
                                           @ElementList(entry = "Delay", type = Delay.class, inline = true, required = false),
                                           @ElementList(entry = "Message", type = Message.class, inline = true, required = false),
                                           @ElementList(entry = "WakeOnLan", type = WakeOnLan.class, inline = true, required = false),
                                           @ElementList(entry = "Conditional", type = Conditional.class, inline = true, required = false),
                                           @ElementList(entry = "SetVariable", type = SetVariable.class, inline = true, required = false),
                                           @ElementList(entry = "InputVariable", type = InputVariable.class, inline = true, required = false),
                                           @ElementList(entry = "LinkAction", type = LinkAction.class, inline = true, required = false),
                                           @ElementList(entry = "LaunchAction", type = LaunchAction.class, inline = true, required = false),
                                           @ElementList(entry = "NavigationAction", type = NavigationAction.class, inline = true, required = false),
                                           @ElementList(entry = "MacroAction", type = MacroAction.class, inline = true, required = false),
                                           @ElementList(entry = "MediaControl", type = MediaControl.class, inline = true, required = false)})
    		  List<Executable> list) {
    	super();
    	// The holder is built first and filled in the same expression, and the result of the
    	// chained call is what is kept.
    	execCommands = new ExecutableCommands().setExecutableCommands(list);
    }
    
    /**
     * Gets the executable commands of this macro.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Command }
     * {@link Delay }
     * {@link SetVariable }
     * {@link Message }
     * {@link WakeOnLan }
     * {@link Conditional }
     * {@link MacroAction }
     * {@link NavigationAction }
     * {@link LinkAction }
     * {@link LaunchAction }
     * {@link InputVariable }
     * {@link MediaControl }
     * 
     * @return
     *     The list representing the <CODE>executable</CODE> property.
     */
	@Override
    @ElementListUnion({ @ElementList(entry = "Command", type = Command.class, inline = true, required = false),
        @ElementList(entry = "Delay", type = Delay.class, inline = true, required = false),
        @ElementList(entry = "Message", type = Message.class, inline = true, required = false),
        @ElementList(entry = "WakeOnLan", type = WakeOnLan.class, inline = true, required = false),
        @ElementList(entry = "Conditional", type = Conditional.class, inline = true, required = false),
        @ElementList(entry = "SetVariable", type = SetVariable.class, inline = true, required = false),
        @ElementList(entry = "InputVariable", type = InputVariable.class, inline = true, required = false),
        @ElementList(entry = "LinkAction", type = LinkAction.class, inline = true, required = false),
        @ElementList(entry = "LaunchAction", type = LaunchAction.class, inline = true, required = false),
        @ElementList(entry = "NavigationAction", type = NavigationAction.class, inline = true, required = false),
        @ElementList(entry = "MacroAction", type = MacroAction.class, inline = true, required = false),
        @ElementList(entry = "MediaControl", type = MediaControl.class, inline = true, required = false)})
	  	public List<Executable> getExecutableCommands() {
		// Serialization reads this list, so its contents and order are what gets written as child
		// elements.
		return execCommands.getExecutableCommands();
	}

	@Override
	public double getCommandLength() {
		// Forwarded unchanged; the length is worked out by the holder from its own steps.
		return execCommands.getCommandLength();
	}

	/**
	 * Each object that holds this interface must know whether it contains commands or not
	 * @return
	 */
	@Override
	public boolean containsCommands() {
		// Answered by the holder, so this macro reports the same result as its list of steps.
		return execCommands.containsCommands();
	}
    
    /**
     * Traverses through the data structure depth-first searching for all devices used in executable commands.
     * Prevents duplicates from appearing in the collection.
     * @return Collection of devices
     */
	@Override
	public Collection<? extends Device> getDevices() {
		// The depth-first walk and the removal of duplicates happen in the holder, not here.
		return execCommands.getDevices();
	}
	
	@Override
	public List<String> setVariable(String name, String value) {
		// A new list is filled here, so callers never receive either of the two source lists.
		List<String> list = new ArrayList<String>();
		// The steps are handled first, so their results come before the base element's results; if
		// the steps give ["a"] and the base gives ["b"], the result is ["a","b"].
		list.addAll(setVariablesForExecutableCommands(getExecutableCommands(), name, value));
		// An entry returned by both calls appears twice, because a plain list keeps duplicates.
		list.addAll(super.setVariable(name, value));
		return list;
	}
}
