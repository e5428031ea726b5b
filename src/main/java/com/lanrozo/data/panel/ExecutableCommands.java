/*
 * Wraps an ordered list of executable steps together with the mode flags that say how a control
 * runs them: as a toggle, as a push/release pair, or repeated. The flags are set through chained
 * setters that return this. In toggle and push/release mode the getters walk the list with index
 * fields that persist between calls and skip steps that cannot toggle. Each call therefore moves
 * the shared position, and a result depends on the order of earlier calls. It also answers length,
 * content and device queries over the list.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.globalmacros.GlobalMacro;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a list of executable commands together with the toggle,
 * push/release and repeat state used when running them.
 */
public class ExecutableCommands implements HasExecutableCommands, PushRelease, Repeat, Toggle {
    /**
     * May be null; getExecutableCommands returns an empty list in its place.
     */
    private List<Executable> commands;
    private boolean pushRelease = false;
    private boolean repeatable = false;
    private boolean toggle = false;
    private double repeatDelay = 0L;

    /**
     * Cursor positions kept across calls; releaseIndex starts one past pushIndex, so the first
     * pair considered is entries 0 and 1.
     */
    private int toggleIndex = 0;
    private int pushIndex = 0;
    private int releaseIndex = 1;

    private boolean firstTapCompleted = false;
    private boolean repeating = false;

    public ExecutableCommands setExecutableCommands(List<Executable> commands) {
        this.commands = commands;
        return this;
    }

    public ExecutableCommands setPushRelease(boolean pushRelease) {
        this.pushRelease = pushRelease;
        return this;
    }

    public ExecutableCommands setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
        return this;
    }

    public ExecutableCommands setToggle(boolean toggle) {
        this.toggle = toggle;
        return this;
    }

    public ExecutableCommands setRepeatDelay(double repeatDelay) {
        this.repeatDelay = repeatDelay;
        return this;
    }

    @Override
    public List<Executable> getExecutableCommands() {
        return commands == null ? Collections.<Executable>emptyList() : commands;
    }

    @Override
    public boolean isPushRelease() {
        return pushRelease;
    }

    @Override
    public boolean isRepeatable() {
        return repeatable;
    }

    @Override
    public double getRepeatDelay() {
        return repeatDelay;
    }

    @Override
    public boolean isToggle() {
        return toggle;
    }

    @Override
    public Executable getNextCommand() {
        // Returns null outside toggle mode.
        if (!isToggle()) {
            return null;
        }
        Executable e = null;
        // Example with [Delay, A, B] from index 0: the Delay is skipped, A is returned and the
        // cursor moves to 2. The next call returns B and wraps the cursor to 0. The loop exits
        // only on a step that can toggle.
        do {
            e = getExecutableCommands().get(toggleIndex);
            toggleIndex = ++toggleIndex % getExecutableCommands().size();
        } while (!e.canToggle());
        return e;
    }

    @Override
    public Executable getPushCommand() {
        if (!isPushRelease()) {
            return null;
        }
        Executable e = null;
        //any Executable not able to Toggle at the front of the list are considered
        //push commands. That means they will always be executed when pushed.
        for (int count = 0; count < getExecutableCommands().size(); count++) {
            // Moves pushIndex past non-toggling entries from its current position, keeping
            // releaseIndex one past it.
            if (pushIndex < getExecutableCommands().size() && !getExecutableCommands().get(pushIndex).canToggle()) {
                pushIndex = ++pushIndex % getExecutableCommands().size();
                releaseIndex = pushIndex + 1;
            } else {
                break;
            }
        }
        if (pushIndex >= getExecutableCommands().size()) {
            return null;
        }

        e = getExecutableCommands().get(pushIndex);

        // Moves releaseIndex past non-toggling entries, so it names the partner of the step being
        // pushed.
        for (int count = 0; count < getExecutableCommands().size(); count++) {
            if (releaseIndex < getExecutableCommands().size() && !getExecutableCommands().get(releaseIndex).canToggle()) {
                releaseIndex = ++releaseIndex % getExecutableCommands().size();
            } else {
                break;
            }
        }
        // Prepares the next push at the entry after this release. Example with four toggling steps
        // A, B, C, D: push returns A, release returns B, the next push returns C and release
        // returns D, and then the cycle starts again at A.
        pushIndex = (releaseIndex + 1) % getExecutableCommands().size();

        for (int count = 0; count < getExecutableCommands().size(); count++) {
            if (pushIndex < getExecutableCommands().size() && !getExecutableCommands().get(pushIndex).canToggle()) {
                pushIndex = ++pushIndex % getExecutableCommands().size();
            } else {
                break;
            }
        }

        return e;
    }

    @Override
    public Executable getReleaseCommand() {
        if (!isPushRelease() || releaseIndex >= getExecutableCommands().size()) {
            return null;
        }
        Executable e = getExecutableCommands().get(releaseIndex);

        // Points the next release at the entry after the next push, then skips non-toggling
        // entries.
        releaseIndex = (pushIndex + 1) % getExecutableCommands().size();

        for (int count = 0; count < getExecutableCommands().size(); count++) {
            if (releaseIndex < getExecutableCommands().size() && !getExecutableCommands().get(releaseIndex).canToggle()) {
                releaseIndex = ++releaseIndex % getExecutableCommands().size();
            } else {
                break;
            }
        }

        return e;
    }

    @Override
    public double getCommandLength() {
        // Only top-level Delay steps add time; every other step counts as zero, and nested blocks
        // are not searched.
        double length = 0L;
        for (Executable exec : getExecutableCommands()) {
            if (exec instanceof Delay) {
                length += ((Delay) exec).getValue();
            }
        }
        return length;
    }

    @Override
    public boolean containsCommands() {
        boolean hasCommands = false;
        for (Executable exec : getExecutableCommands()) {
            // Delays and other actions alone do not count as commands, and nested blocks are not
            // searched.
            if (exec instanceof Command || exec instanceof Message || exec instanceof WakeOnLan) {
                hasCommands = true;
                break;
            }
        }
        return hasCommands;
    }

    @Override
    public Collection<Device> getDevices() {
        // The device catalogue is loaded on every call and is used to resolve each Command's
        // recipient id.
        Devices effectiveDevices = (Devices) GlobalApplication.dataManager
                .getDataObjectModelById(null, Devices.class, "devices.xml");
        // A set, so a device reached by several steps appears only once.
        Collection<Device> devices = new HashSet<>();

        Iterator<Executable> iterator = getExecutableCommands().iterator();
        while (iterator.hasNext()) {
            Executable executable = iterator.next();
            // Nested blocks such as a Conditional add the devices from all of their branches.
            if (HasExecutableCommands.class.isInstance(executable)) {
                devices.addAll(((HasExecutableCommands) executable).getDevices());
            }

            // Macros are resolved only when the global macro manager exists; a macro id that is
            // not found adds nothing.
            if (MacroAction.class.isInstance(executable)) {
                if (GlobalApplication.globalMacroManager != null) {
                    GlobalMacro macro = GlobalApplication.globalMacroManager
                            .getGlobalMacro(executable.getCommandInformation().getMacroId());
                    if (macro != null) {
                        devices.addAll(macro.getDevices());
                    }
                }
            }

            if (Command.class.isInstance(executable)) {
                Device d = effectiveDevices
                        .getDevice(((Command) executable).getRecipient().getId());
                if (d != null) {
                    devices.add(d);
                }
            }
        }
        // An empty result is returned as the shared immutable empty list.
        return devices.size() > 0 ? devices : Collections.<Device>emptyList();
    }

    /**
     * @return the firstTapCompleted
     */
    @Override
    public boolean isFirstTapCompleted() {
        return firstTapCompleted;
    }

    /**
     * @param firstTapCompleted the firstTapCompleted to set
     */
    @Override
    public void setFirstTapCompleted(boolean firstTapCompleted) {
        this.firstTapCompleted = firstTapCompleted;
    }

    /**
     * @return the repeating
     */
    @Override
    public boolean isRepeating() {
        return repeating;
    }

    /**
     * @param repeating the repeating to set
     */
    @Override
    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }
}
