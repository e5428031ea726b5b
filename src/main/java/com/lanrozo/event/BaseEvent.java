/*
 * Base for untargeted events: a new one cancels queued or scheduled events of exactly the same
 * class.
 */
package com.lanrozo.event;

public abstract class BaseEvent<H> implements Event<H> {

	@Override
	public boolean cancelEvent(Event<?> other) {
		return other != null && this.getClass().equals(other.getClass());
	}
}
