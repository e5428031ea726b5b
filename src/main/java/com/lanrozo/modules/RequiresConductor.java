package com.lanrozo.modules;

/**
 * Implemented by modules that may need, or may themselves be, the conductor that drives the
 * automation modules of a page.
 */
public interface RequiresConductor {

	/**
	 * @return true when the module needs a conductor on its page to work.
	 */
	public boolean requiresConductor();

	/**
	 * @return true when the module is a conductor.
	 */
	public boolean isConductor();
}
