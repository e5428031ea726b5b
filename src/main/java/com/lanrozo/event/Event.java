package com.lanrozo.event;

/**
 * An event on the EventBus. Handlers register for getType(); the bus calls dispatch with each
 * handler registered for that type.
 *
 * @param <H> the handler interface the event is delivered to
 */
public interface Event<H> {

	String getType();

	/**
	 * True when the pending event other is to be dropped in favour of this one.
	 */
	boolean cancelEvent(Event<?> other);

	void dispatch(H handler);
}
