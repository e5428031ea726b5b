/*
 * Lets a conditional element report which kind of condition it is.
 */
package com.lanrozo.data.panel;

public interface HasConditional {
	public String getConditionalType();
}
