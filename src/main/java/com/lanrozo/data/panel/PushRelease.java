package com.lanrozo.data.panel;

/**
 * Implemented by elements that run one command when pressed and another when released.
 */
public interface PushRelease {

    /**
     * @return true when the element runs a push command and a release command.
     */
    public boolean isPushRelease();

    /**
     * @return the command to run on press, or null.
     */
    public Executable getPushCommand();

    /**
     * @return the command to run on release, or null.
     */
    public Executable getReleaseCommand();
}
