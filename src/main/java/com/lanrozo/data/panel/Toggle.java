package com.lanrozo.data.panel;

/**
 * Implemented by elements whose commands can be run one per tap, in turn.
 */
public interface Toggle {

    /**
     * @return true when each tap runs only the next command.
     */
    public boolean isToggle();

    /**
     * @return the command to run on this tap, or null when toggling is off.
     */
    public Executable getNextCommand();
}
