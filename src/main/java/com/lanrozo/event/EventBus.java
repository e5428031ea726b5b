/*
 * Event bus whose single looper task, run on the given scheduled executor, takes events from a
 * blocking queue. It hands each event to the handlers registered for its type string. fire()
 * always goes through a scheduled AddToQueue task whose future is recorded, so both queued events
 * and pending scheduled ones can be cancelled by an event's cancelEvent rule. Handlers are held by
 * weak references and are dropped once they are cleared.
 */
package com.lanrozo.event;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventBus implements CleanBusEvent.Handler, Callable<Integer> {
	private static final boolean LOG = false;
	private static final String LOG_TAG = EventBus.class.getSimpleName();
	/**
	 * Seconds between clean passes. fire() converts delays to milliseconds.
	 */
	private static double CLEAN_INTERVAL = 120;
	/**
	 * Maps each type string to its weak handler references. The sets are concurrent, so the looper
	 * can remove cleared references while other threads register.
	 */
	Map<String, Set<WeakReference<Object>>> eventHandlers = new ConcurrentHashMap<String, Set<WeakReference<Object>>>();
	ScheduledExecutorService executor;
	/**
	 * Each pending AddToQueue with its future. Entries stay here until doClean() removes the ones
	 * that are done or cancelled.
	 */
	Map<AddToQueue, ScheduledFuture<?>> scheduledEvents = new ConcurrentHashMap<AddToQueue, ScheduledFuture<?>>();
	Future<?> loopingThread;
	/**
	 * Starts true, so the start() call in the constructor launches the looper.
	 */
	private boolean stop = true;
	private Boolean pause = false;
	// Monitor shared by the looper and resume() while paused
	private final Object pauseLock = new Object();
	BlockingQueue<Event<?>> eventQueue = new LinkedBlockingQueue<Event<?>>();

	public EventBus(ScheduledExecutorService executor) {
		this.executor = executor;
		this.start();
	}

	public void start() {
		if (stop) {
			stop = false;
			// The looper blocks in take() on an executor thread. Delayed events therefore need
			// another executor thread free to run their AddToQueue tasks.
			loopingThread = executor.submit(this);
			fire(new CleanBusEvent(), CLEAN_INTERVAL);
		}
	}

	public void pause() {
		pause = true;
	}

	public void resume() {
		pause = false;
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}

	public void stop() {
		// The looper checks this flag only between events, and take() may block. It gets 100 ms to
		// finish, after which it is cancelled with interruption, which makes call() return 1.
		stop = true;
		try {
			loopingThread.get(100, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			if (!loopingThread.isDone()) {
				loopingThread.cancel(true);
			}
		}
	}

	public synchronized boolean register(Object handler, String eventType) {
		// Synchronized so that two first registrations for one type cannot each create a set and
		// lose a handler.
		Set<WeakReference<Object>> handlers = eventHandlers.get(eventType);
		if (handlers == null) {
			handlers = Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<Object>, Boolean>());
		}
		// WeakReference compares by identity, so registering the same handler twice stores two
		// references and the handler receives each event twice.
		handlers.add(new WeakReference<Object>(handler));
		eventHandlers.put(eventType, handlers);
		return true;
	}

	public boolean unregister(Object handler, String eventType) {
		boolean result = false;

		Set<WeakReference<Object>> handlers = eventHandlers.get(eventType);
		if (handlers != null) {
			Iterator<WeakReference<Object>> iterator = handlers.iterator();
			while (iterator.hasNext()) {
				// Handlers are compared by identity. Every reference to this handler is removed,
				// and result tells whether any was found.
				if (iterator.next().get() == handler) {
					iterator.remove();
					result = true;
				}
			}
		}
		return result;
	}

	public boolean fire(Event<?> event) {
		return this.fire(event, 0);
	}

	public boolean fire(Event<?> event, double delay) {
		boolean result = false;
		try {
			AddToQueue addToQueue = new AddToQueue(eventQueue, event);
			// The delay is in seconds, so 1.5 becomes 1500 ms. A delay of 0 still goes through the
			// executor, so the event is queued asynchronously.
			ScheduledFuture<?> future = executor.schedule(addToQueue, new Double(1000 * delay).longValue(), TimeUnit.MILLISECONDS);
			scheduledEvents.put(addToQueue, future);
			result = true;
		} catch (RejectedExecutionException e) {
			Log.e(LOG_TAG, "Something went terribly wrong", e);
		}

		return result;
	}

	public void cancelAndFireEvent(Event<?> event) {
		cancelEvents(event);
		fire(event);
	}

	public void cancelAndFireEvent(Event<?> event, double delay) {
		cancelEvents(event);
		fire(event, delay);
	}

	/**
	 * First removes matching events still waiting in the queue. Then it cancels scheduled tasks
	 * that match and have not run yet, and finally it prunes finished futures. The new event's
	 * cancelEvent decides what matches, so each event class sets how far a cancel reaches.
	 */
	public synchronized void cancelEvents(Event<?> event) {
		Iterator<Event<?>> iterator = eventQueue.iterator();
		while (iterator.hasNext()) {
			Event<?> e = iterator.next();
			if (event.cancelEvent(e)) {
				iterator.remove();
			}
		}

		try {
			Iterator<Map.Entry<AddToQueue, ScheduledFuture<?>>> iterator2 = scheduledEvents.entrySet().iterator();
			while (iterator2.hasNext()) {
				Map.Entry<AddToQueue, ScheduledFuture<?>> entry = iterator2.next();
				ScheduledFuture<?> future = entry.getValue();
				if (event.cancelEvent(entry.getKey().event)) {
					// Cancelling a future that has already run has no effect.
					future.cancel(true);
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

		doClean();
	}

	/**
	 * Same as cancelEvents, but events match on their type string alone.
	 */
	public synchronized void cancelEventsOfType(String eventType) {
		Iterator<Event<?>> iterator = eventQueue.iterator();
		while (iterator.hasNext()) {
			Event<?> e = iterator.next();
			if (eventType.equals(e.getType())) {
				iterator.remove();
			}
		}

		for (Map.Entry<AddToQueue, ScheduledFuture<?>> entry : scheduledEvents.entrySet()) {
			ScheduledFuture<?> future = entry.getValue();
			if (eventType.equals(entry.getKey().event.getType())) {
				future.cancel(true);
			}
		}
		doClean();
	}

	public boolean handleEvent(Event<?> event) {
		String eventType = event.getType();

		Set<WeakReference<Object>> handlers = eventHandlers.get(eventType);
		if (handlers == null) {
			return false;
		}

		Iterator<WeakReference<Object>> iterator = handlers.iterator();
		while (iterator.hasNext()) {
			WeakReference<Object> weakHandler = iterator.next();
			Object handler = weakHandler.get();
			// A cleared reference means the handler is gone, so it is removed from the set here.
			if (handler == null) {
				iterator.remove();
			} else {

				// The event class's own methods named dispatch are found by reflection, and the
				// handler is cast to the parameter type. If dispatch returns or throws, the search
				// for this handler stops. If the call cannot be made, for example because the cast
				// fails, the failure is logged and the next dispatch method is tried.
				Method[] methods = event.getClass().getDeclaredMethods();
				for (Method method : methods) {
					if (method.getName().equals("dispatch")) {

						// Every method named dispatch on the event class must take exactly one
						// parameter.
						if (method.getParameterTypes().length != 1) {
							throw new IllegalArgumentException("Event dispatch methods must contain one and only one parameter");
						}

						try {
							(method).invoke(event, method.getParameterTypes()[0].cast(handler));
							break;
						} catch (InvocationTargetException e) {
							Log.e(LOG_TAG, "Something went wrong tyring to dispatch event : " + event.getClass().getName(), e);
							break;
						} catch (Exception e) {
							Log.e(LOG_TAG, "Something went wrong tyring to dispatch event : " + event.getClass().getName(), e);
						}
					}

				}
			}
		}

		return false;
	}

	/**
	 * Drops the records of scheduled tasks that have run or were cancelled. Queued events are not
	 * touched.
	 */
	public void doClean() {
		try {
			Iterator<Map.Entry<AddToQueue, ScheduledFuture<?>>> iterator = scheduledEvents.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<AddToQueue, ScheduledFuture<?>> entry = iterator.next();
				ScheduledFuture<?> future = entry.getValue();
				if (future.isCancelled() || future.isDone()) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clean(CleanBusEvent cleanBusEvent) {
		doClean();
		// Reschedules the same instance, which keeps the cycle going as long as this bus receives
		// the event.
		fire(cleanBusEvent, CLEAN_INTERVAL);
	}

	@Override
	public Integer call() {
		Thread.currentThread().setName("Main Event Bus : Looper");
		try {
			while (!stop) {
				// Pausing takes effect only between events. Before each take(), the looper waits
				// on pauseLock until resume() clears the flag and notifies.
				if (pause) {
					synchronized (pauseLock) {
						while (pause) {
							pauseLock.wait();
						}
					}
				}
				// Blocks until a scheduled AddToQueue puts an event in the queue.
				handleEvent(eventQueue.take());
			}
		} catch (InterruptedException e) {
			// An interruption, such as the cancel from stop(), ends the looper with 1. A normal
			// exit after stop returns 0.
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * Scheduled task that moves its event into the queue when the delay ends. It is also the key
	 * used to find and cancel the pending schedule.
	 */
	private static class AddToQueue implements Runnable {
		Queue<Event<?>> queue;
		Event<?> event;

		AddToQueue(Queue<Event<?>> queue, Event<?> event) {
			this.queue = queue;
			this.event = event;
		}

		@Override
		public void run() {
			queue.add(event);
		}
	}
}
