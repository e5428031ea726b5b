package com.lanrozo.data.panel;

/**
 * Interface includes properties in order to repeat an action based on a
 * time/delay
 *******************************************************************************
 *
 */
public interface Repeat extends HasExecutableCommands {
	/**
	 * Check for repeat
	 *
	 * @return Boolean indicating if the action should be repeated.
	 */
	public boolean isRepeatable();

	/**
	 * Check if repeat is applied
	 *
	 * @return Boolean indicating if the button should actively repeat an action.
	 */
	public boolean isRepeating();

	/**
	 * Set true if the button should actively repeat an action
	 *
	 * @param oscillationState true to activate button repeat action
	 */
	public void setRepeating(boolean oscillationState);

	/**
	 * Returns the delay in which a repeated action is applied
	 *
	 * @return Value of the delay time.
	 */
	public double getRepeatDelay();
	
	/**
	 * Returns the boolean indicating if the oscillation mode button was
	 * actually activated
	 *
	 * @return Boolean for first activation
	 */
	public boolean isFirstTapCompleted();

	/**
	 * Sets true if the oscillation mode button was actually activated
	 *
	 * @param state true if oscillations was activated
	 */
	public void setFirstTapCompleted(boolean state);
}
