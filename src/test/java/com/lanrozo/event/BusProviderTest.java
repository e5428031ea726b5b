package com.lanrozo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's bus hands a fired event to the handlers registered for its type, on the bus
 * thread, and stops once a handler unregisters, as Connection and the panel screen use it for the
 * gateway icon.
 */
@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

	@Test
	public void firedEventReachesRegisteredHandlerOnlyUntilUnregistered() throws Exception {
		final BlockingQueue<GatewayIconUpdateEvent> received = new LinkedBlockingQueue<GatewayIconUpdateEvent>();
		GatewayIconUpdateEvent.Handler handler = new GatewayIconUpdateEvent.Handler() {
			@Override
			public void updateGatewayIcon(GatewayIconUpdateEvent event) {
				received.add(event);
			}
		};
		EventBus bus = BusProvider.get();
		assertSame(bus, BusProvider.get());
		bus.register(handler, GatewayIconUpdateEvent.TYPE);

		bus.fire(GatewayIconUpdateEvent.get(), 0.1);
		assertSame(GatewayIconUpdateEvent.get(), received.poll(5, TimeUnit.SECONDS));

		bus.unregister(handler, GatewayIconUpdateEvent.TYPE);
		bus.fire(GatewayIconUpdateEvent.get());
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		assertEquals(0, received.size());
	}

	/** A handler that throws is called once, not again through the event's other dispatch method. */
	@Test
	public void handlerThatThrowsIsCalledOnce() throws Exception {
		final BlockingQueue<GatewayIconUpdateEvent> calls = new LinkedBlockingQueue<GatewayIconUpdateEvent>();
		GatewayIconUpdateEvent.Handler handler = new GatewayIconUpdateEvent.Handler() {
			@Override
			public void updateGatewayIcon(GatewayIconUpdateEvent event) {
				calls.add(event);
				throw new IllegalStateException("the handler failed");
			}
		};
		BusProvider.get().register(handler, GatewayIconUpdateEvent.TYPE);
		BusProvider.get().fire(GatewayIconUpdateEvent.get());
		assertNotNull(calls.poll(5, TimeUnit.SECONDS));
		assertNull(calls.poll(500, TimeUnit.MILLISECONDS));
		BusProvider.get().unregister(handler, GatewayIconUpdateEvent.TYPE);
	}

	/**
	 * A handler may register others while the bus dispatches to it (screens and connections
	 * register from their constructors); the bus must keep delivering afterwards.
	 */
	@Test
	public void registeringDuringDispatchKeepsTheBusRunning() throws Exception {
		final BlockingQueue<StopConnecting> received = new LinkedBlockingQueue<StopConnecting>();
		final java.util.List<Object> added = new java.util.ArrayList<Object>();
		final EventBus bus = BusProvider.get();
		StopConnecting.Handler registering = new StopConnecting.Handler() {
			@Override
			public void onStopConnecting(StopConnecting event) {
				for (int i = 0; i < 50; i++) {
					StopConnecting.Handler other = new StopConnecting.Handler() {
						@Override
						public void onStopConnecting(StopConnecting event) {
						}
					};
					added.add(other);
					bus.register(other, StopConnecting.TYPE);
				}
				received.add(event);
			}
		};
		bus.register(registering, StopConnecting.TYPE);
		bus.register(new Object(), StopConnecting.TYPE);

		bus.fire(new StopConnecting());
		assertNotNull(received.poll(5, TimeUnit.SECONDS));
		bus.unregister(registering, StopConnecting.TYPE);
		for (Object other : added) {
			bus.unregister(other, StopConnecting.TYPE);
		}

		GatewayIconUpdateEvent.Handler handler = new GatewayIconUpdateEvent.Handler() {
			@Override
			public void updateGatewayIcon(GatewayIconUpdateEvent event) {
				received.add(new StopConnecting());
			}
		};
		bus.register(handler, GatewayIconUpdateEvent.TYPE);
		bus.fire(GatewayIconUpdateEvent.get());
		assertNotNull(received.poll(5, TimeUnit.SECONDS));
	}
}
