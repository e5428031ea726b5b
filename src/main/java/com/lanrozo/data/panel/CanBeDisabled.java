package com.lanrozo.data.panel;

/**
 * Implemented by elements that are shown disabled when they have nothing to do.
 */
public interface CanBeDisabled {

    /**
     * @return true when the element should be shown disabled.
     */
    public boolean shouldDisable();
}
