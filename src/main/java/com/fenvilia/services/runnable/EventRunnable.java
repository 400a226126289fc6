/*
 * Consumes the shared event queue on a thread of its own until it is stopped or interrupted.
 */
package com.fenvilia.services.runnable;

import com.fenvilia.services.CommonService;

import java.util.concurrent.BlockingQueue;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Fires the queued events in order through the EventCallbacks of the service that is each
 * event's source, holding them while that service's FreezeEvents is true.
 */
public class EventRunnable implements Runnable {
	/**
	 * A frozen source is checked every 20 ms. While it waits, every later event in the queue waits
	 * too, whatever its source.
	 */
	private static final long FREEZE_POLL_MS = 20;

	private final BlockingQueue<JposEvent> eventQueue;
	/**
	 * volatile, so a stop() made on another thread is seen by the loop.
	 */
	private volatile boolean stopped = false;

	public EventRunnable(BlockingQueue<JposEvent> eventQueue) {
		this.eventQueue = eventQueue;
	}

	/**
	 * Only sets the flag. A thread blocked in take keeps waiting until one more event arrives,
	 * which it still fires, or until it is interrupted.
	 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		try {
			while (!stopped && !Thread.currentThread().isInterrupted()) {
				JposEvent event = eventQueue.take();
				// The source must be a CommonService; any other source throws ClassCastException
				// and ends the thread.
				CommonService source = (CommonService) event.getSource();
				while (source.getProperties().isFreezeEvents()) {
					Thread.sleep(FREEZE_POLL_MS);
				}
				EventCallbacks callbacks = source.getEventCallbacks();
				// With no callbacks registered, the event is dropped rather than kept for later.
				if (callbacks == null) {
					continue;
				}
				if (event instanceof DataEvent) {
					// DataEventEnabled is cleared before the event is delivered, so the listener
					// must enable it again to get the next data event.
					source.getProperties().setDataEventEnabled(false);
					callbacks.fireDataEvent((DataEvent) event);
				} else if (event instanceof DirectIOEvent) {
					callbacks.fireDirectIOEvent((DirectIOEvent) event);
				} else if (event instanceof ErrorEvent) {
					callbacks.fireErrorEvent((ErrorEvent) event);
				} else if (event instanceof OutputCompleteEvent) {
					callbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
				} else if (event instanceof StatusUpdateEvent) {
					callbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
				}
			}
		} catch (InterruptedException e) {
			// released
		}
	}
}
