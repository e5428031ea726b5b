package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

/**
 * An interface that defines a command that has the ability to be executed
 * by the control system.
 */
public interface Executable {
    public CommandInformation getCommandInformation();

    /**
     * Commands returning false are skipped by toggle and push/release stepping.
     */
    public boolean canToggle();
}
