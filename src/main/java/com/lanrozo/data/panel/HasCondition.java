package com.lanrozo.data.panel;

/**
 * Implemented by elements that reduce to a single boolean.
 */
public interface HasCondition {
	/**
	 * @return the evaluated result of the condition
	 * 
	 */
	public boolean evaluate();
}
