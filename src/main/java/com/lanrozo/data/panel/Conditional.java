/*
 * Represents an IF/ELSEIF/ELSE/ENDIF block that is read from XML as one flat, ordered list of
 * markers and ordinary commands, and picks out the commands of the branch that applies. The list
 * is handed to an ExecutableCommands helper, which answers the length, device and content queries
 * for the block. evaluate walks the list in order. Each IF or ELSEIF marker asks its own condition
 * and ELSE turns collection on. The first branch that collects commands ends the walk at the next
 * ELSE, ELSEIF or ENDIF.
 */
package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;
import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@Element(name = "Conditional")
public class Conditional extends BaseElement implements Executable, HasExecutableCommands {
    /**
     * Set once by the constructor; every query below delegates to it.
     */
    private ExecutableCommands execCommands;

    /**
     * The union lets the XML parser accept any of these element names inline, in document order,
     * so the positions of the markers within the list are what define the branches.
     */
    public Conditional(@ElementListUnion({
            @ElementList(entry = "IF", inline = true, required = false, type = IF.class),
            @ElementList(entry = ELSEIF.TYPE, inline = true, required = false, type = ELSEIF.class),
            @ElementList(entry = ELSE.TYPE, inline = true, required = false, type = ELSE.class),
            @ElementList(entry = ENDIF.TYPE, inline = true, required = false, type = ENDIF.class),
            @ElementList(entry = "Command", inline = true, required = false, type = Command.class),
            @ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
            @ElementList(entry = "Message", inline = true, required = false, type = Message.class),
            @ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
            @ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
            @ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
            @ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
            @ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
            @ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
            @ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
            @ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
    }) List<Executable> executableCommands) {
        this.execCommands = new ExecutableCommands().setExecutableCommands(executableCommands);
    }

    /**
     * Mirrors the constructor's union, so the property and the constructor parameter describe the
     * same inline list.
     */
    @Override
    @ElementListUnion({
            @ElementList(entry = "IF", inline = true, required = false, type = IF.class),
            @ElementList(entry = ELSEIF.TYPE, inline = true, required = false, type = ELSEIF.class),
            @ElementList(entry = ELSE.TYPE, inline = true, required = false, type = ELSE.class),
            @ElementList(entry = ENDIF.TYPE, inline = true, required = false, type = ENDIF.class),
            @ElementList(entry = "Command", inline = true, required = false, type = Command.class),
            @ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
            @ElementList(entry = "Message", inline = true, required = false, type = Message.class),
            @ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
            @ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
            @ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
            @ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
            @ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
            @ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
            @ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
            @ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
    })
    public List<Executable> getExecutableCommands() {
        return execCommands.getExecutableCommands();
    }

    /**
     * Sums the Delay values across the whole list, including every branch, not only the branch
     * that evaluate would pick.
     */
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

    /**
     * Only flags the block as conditional; the branch that evaluate would choose is not reflected
     * here.
     */
    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation commandInformation = new CommandInformation();
        commandInformation.setConditional(true);
        return commandInformation;
    }

    /**
     * Returns true, so a toggling or push/release parent can pick this whole block as one of its
     * steps.
     */
    @Override
    public boolean canToggle() {
        return true;
    }

    /**
     * Passes the substitution to every child through the inherited helper first, then applies it
     * to this element's own attributes, and returns the changed attribute names from both.
     */
    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        List<String> usedVars = new ArrayList<String>();

        usedVars.addAll(setVariablesForExecutableCommands(getExecutableCommands(), findVal,
                replaceWithVal));

        usedVars.addAll(super.setVariable(findVal, replaceWithVal));
        return usedVars;
    }

    /**
     * Gets the executable commands of the first branch whose condition holds,
     * or of the ELSE branch if no condition holds.
     *
     * @return List of executable commands that can be run.
     */
    public List<Executable> evaluate() {
        // Example: IF(false), A, ELSEIF(true), B, ELSE, C, ENDIF gives [B]: A is skipped, B is
        // collected, and the ELSE after a passing branch stops the walk. If both conditions fail,
        // the ELSE turns collection on and the result is [C].
        List<Executable> executableCommands = new ArrayList<>();
        // Starts false, so commands placed before the first IF are never collected.
        boolean ifPassed = false;
        Iterator<Executable> commands = getExecutableCommands().iterator();
        while (commands.hasNext()) {
            Executable command = commands.next();
            // Stops once a branch has been taken, so later ELSEIF conditions are never evaluated.
            if ((ELSE.class.isInstance(command) || ELSEIF.class.isInstance(command)) && ifPassed) {
                break;
            }
            // Anything after ENDIF is ignored, even when no branch matched.
            if (ENDIF.class.isInstance(command)) {
                break;
            }
            // ELSEIF is also an IF subclass; either way the marker only sets the flag from its own
            // condition and is never returned itself.
            if (IF.class.isInstance(command) || ELSEIF.class.isInstance(command)) {
                ifPassed = ((HasCondition) command).evaluate();
                continue;
            }
            // ELSE is reached only when no earlier branch passed, because the first check would
            // already have stopped the walk.
            if (ELSE.class.isInstance(command)) {
                ifPassed = true;
                continue;
            }
            if (ifPassed) {
                executableCommands.add(command);
            }
        }
        return executableCommands;
    }
}
