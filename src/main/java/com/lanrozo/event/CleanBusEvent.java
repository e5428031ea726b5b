/*
 * Housekeeping event that the EventBus schedules for itself. Its dispatch calls clean(), which
 * prunes finished scheduled tasks and schedules the next clean.
 */
package com.lanrozo.event;

class CleanBusEvent implements Event<CleanBusEvent.Handler> {
	private static final String TYPE = CleanBusEvent.class.getSimpleName();

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public boolean cancelEvent(Event<?> other) {
		return this.getClass().isInstance(other);
	}

	@Override
	public void dispatch(Handler handler) {
		handler.clean(this);
	}


	interface Handler {
		void clean(CleanBusEvent cleanBusEvent);
	}

}
