package com.lanrozo.event;

import com.lanrozo.GlobalApplication;

/**
 * Holds the one EventBus of the application. It runs on GlobalApplication.executorService, whose
 * pool gives the bus looper a thread of its own and runs the delayed queueing.
 */
public class BusProvider {
	private static EventBus bus;

	private BusProvider() {
	}

	public static synchronized EventBus get() {
		if (bus == null) {
			bus = new EventBus(GlobalApplication.executorService);
			// The bus answers its own clean event, which then keeps rescheduling itself.
			bus.register(bus, new CleanBusEvent().getType());
		}
		return bus;
	}
}
