package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.Collection;
import java.util.List;

/**
 * Implemented by elements that hold a list of executable commands, such as a Button, a Gesture,
 * an AutoEnter, a Conditional or a GlobalMacro.
 */
public interface HasExecutableCommands extends InteractsWithDevice {

    /**
     * @return the commands in the order they are run; never null.
     */
    public List<Executable> getExecutableCommands();

    /**
     * @return the time in seconds the command list takes to run, the sum of its delays.
     */
    public double getCommandLength();

    /**
     * @return true when the list holds at least one command that reaches a device or the user.
     */
    public boolean containsCommands();

    /**
     * @return the devices the commands are sent to.
     */
    public Collection<? extends Device> getDevices();
}
